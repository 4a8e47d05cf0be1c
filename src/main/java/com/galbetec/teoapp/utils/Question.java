/*
 * Holds one quiz question with its answer options, correct answer index, image number and
 * category, plus the answer the user picked. In the title and answers, underscores become double
 * quotes, and the answers string is split on "|", so Yes|No_ gives the two options Yes and No".
 */
package com.galbetec.teoapp.utils;

public class Question {
    String[] answers;
    /**
     * -1 means not answered yet, so wrong() stays true until setAnswered stores the correct index.
     */
    int answered = -1;
    int category;
    String explanation;
    int imageNumber;
    int questionId;
    String title;
    int trueAnswer;

    public Question(int questionId, String title, String answers, int trueAnswer, int imageNumber, int category) {
        this.title = title.replace('_', '"');
        this.trueAnswer = trueAnswer;
        this.imageNumber = imageNumber;
        // split takes a regex, so the pipe is escaped to mean a literal separator.
        this.answers = answers.replace('_', '"').split("\\|");
        this.questionId = questionId;
        this.category = category;
    }

    public String getAnswer(int index) {
        // index must be below the number of split options, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return this.answers[index];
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
        // imageNumber 12 gives "i12"; hasImage treats 0 as no image.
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

    public void setExplain(String explanation) {
        this.explanation = explanation;
    }

    public void setAnswered(int answer) {
        this.answered = answer;
    }

    public boolean wrong() {
        return this.trueAnswer != this.answered;
    }
}
