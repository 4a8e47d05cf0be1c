package com.galbetec.teoapp.utils;

public class Question {
    String[] answers;
    int answered = -1;
    int category;
    String explanation;
    int imageNumber;
    int questionId;
    String title;
    int trueAnswer;

    public Question(int i, String str, String str2, int i2, int i3, int i4) {
        this.title = str.replace('_', '\"');
        this.trueAnswer = i2;
        this.imageNumber = i3;
        this.answers = str2.replace('_', '\"').split("\\|");
        this.questionId = i;
        this.category = i4;
    }

    public String getAnswer(int i) {
        return this.answers[i];
    }

    public int getAnswered() {
        return this.answered;
    }

    public int getCat() {
        return this.category;
    }

    public String getExplain() {
        return this.explanation;
    }

    public int getId() {
        return this.questionId;
    }

    public String getImage() {
        return "i" + this.imageNumber;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTrue() {
        return this.trueAnswer;
    }

    public boolean hasImage() {
        return this.imageNumber != 0;
    }

    public void setExplain(String str) {
        this.explanation = str;
    }

    public void setTrue(int i) {
        this.answered = i;
    }

    public boolean wrong() {
        return this.trueAnswer != this.answered;
    }
}
