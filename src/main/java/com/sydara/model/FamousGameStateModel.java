package com.sydara.model;

/**
 * The player's place in the famous-sayings game: grade and pass, as numbers in text that the
 * screens parse.
 */
public class FamousGameStateModel {
    /**
     * Both values are null until set, so parsing them before the state arrives fails.
     */
    private String grade;
    private String pass;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
