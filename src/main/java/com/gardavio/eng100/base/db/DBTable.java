/*
 * Enum of database table names. Each constant keeps its name string, and both value() and
 * toString() return it, so a constant concatenated into SQL text yields the table name.
 */
package com.gardavio.eng100.base.db;

import app.answer.db.TableName;

/**
 * 数据库表名管理
 *
 */
public enum DBTable implements TableName {

    /**
     * 老师表
     */
    TEACHER("Teacher"),

    /**
     * 登录表
     */
    LOGIN("Login"),

    /**
     * 样卷
     */
    SAMPLE("Sample"),

    /**
     * Topic表
     */
    TOPIC("Topic"),

    /**
     * Question表
     */
    QUESTION("question"),

    /**
     * 词书用户关联表
     */
    WORD_USER("WordUser"),


    /**
     * 答题记录表-QuestionRecord
     */
    @Deprecated
    QUESTION_RECORD("Question_Record"),

    /**
     * 单次考试答题记录
     */
    @Deprecated
    ANSWER_RECORD("Answer_Record"),

    @Deprecated
    ANSWER_RECORD_TABLE("Answer_Record_Table"),

    /**
     * The stored name AnswerRecord differs from the constant name, so callers need value() or
     * toString(), not name().
     */
    ANSWER_RECORD_DB_TABLE("AnswerRecord");

    private final String table;

    DBTable(String table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return value();
    }

    @Override
    public String value() {
        return table;
    }
}
