/*
 * Callback that receives a list of SubjectModel objects in one call.
 */
package com.sydara.m_interface;

import com.sydara.model.SubjectModel;

import java.util.List;

public interface GetSubjectCallbackInteface {
	public void onGetSubjectDone(List<SubjectModel> subjectList);
}
