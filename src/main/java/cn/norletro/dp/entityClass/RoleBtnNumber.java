/*
 * Gson model of five integer values keyed by name; a key absent from the JSON leaves its field at
 * 0.
 */
package cn.norletro.dp.entityClass;

import com.google.gson.annotations.SerializedName;

public class RoleBtnNumber {
    /**
     * case is a Java keyword, so the JSON key "case" is mapped onto the field caseX, and the
     * accessors use the caseX name.
     */
    @SerializedName("case")
    private  int caseX;
    private int advice;
    private int frozen;
    private int molecular;
    private int other;

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public int getFrozen() {
        return frozen;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }

    public int getCaseX() {
        return caseX;
    }

    public void setCaseX(int caseX) {
        this.caseX = caseX;
    }

    public int getAdvice() {
        return advice;
    }

    public void setAdvice(int advice) {
        this.advice = advice;
    }

    public int getMolecular() {
        return molecular;
    }

    public void setMolecular(int molecular) {
        this.molecular = molecular;
    }
}
