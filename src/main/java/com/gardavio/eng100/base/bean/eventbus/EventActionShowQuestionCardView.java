package com.gardavio.eng100.base.bean.eventbus;

/**
 * Opens one student's answer card.
 */
public class EventActionShowQuestionCardView {
    public String realName;
    public String rightAnswer;
    public String userAnswer;
}
