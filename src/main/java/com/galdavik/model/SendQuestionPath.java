/*
 * Mutable record of one answered question: ids, answer text, view id and send settings. Equality
 * rests only on the view id, compared ignoring case.
 */
package com.galdavik.model;

public class SendQuestionPath {

	private String questionId;
	private String answer;
	private int sequenceId;
	private int groupId;
	private String viewId;
	private boolean singleAnswer;
	/**
	 * Starts true; only setSendFlag changes it.
	 */
	private boolean sendFlag = true;
	/**
	 * Stays -1 until setSelectedIndex stores a choice; questionState likewise starts at 1.
	 */
	private int selectedIndex = -1;
	private int questionState = 1;

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	/**
	 * Unboxes the argument into an int field, so passing null throws NullPointerException.
	 */
	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public void setSendFlag(boolean sendFlag) {
		this.sendFlag = sendFlag;
	}

	public String getViewId() {
		return viewId;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setSingleAnswer(boolean singleAnswer) {
		this.singleAnswer = singleAnswer;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setQuestionState(int state) {
		questionState = state;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getAnswer() {
		return answer;
	}

	public int getQuestionState() {
		return questionState;
	}

	public boolean isSendFlag() {
		return sendFlag;
	}

	public boolean isSingleAnswer() {
		return singleAnswer;
	}

	/**
	 * Compares viewId ignoring case, e.g. "Q1" equals "q1"; a null viewId on this object throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SendQuestionPath) {
			SendQuestionPath pathBean = (SendQuestionPath) o;
			if (viewId.equalsIgnoreCase(pathBean.getViewId()))
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Every instance returns 65, which keeps equal paths hashing alike but puts all of them in one
	 * bucket.
	 */
	@Override
	public int hashCode() {
		return 65;
	}

	@Override
	public String toString() {
		return "SendQuestionPathBean{" +
				"questionID='" + questionId + '\'' +
				", answer='" + answer + '\'' +
				", groupID=" + groupId +
				", sequenceID=" + sequenceId +
				", singleAnswer=" + singleAnswer +
				", viewID='" + viewId + '\'' +
				", sendFlag=" + sendFlag +
				", selectedIndex=" + selectedIndex +
				", questionState=" + questionState +
				'}';
	}
}
