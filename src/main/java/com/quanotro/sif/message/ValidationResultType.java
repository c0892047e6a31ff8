/*
 * Carries the outcome of one metadata validation as a serializable bean. The counts per level are
 * set apart from the message list, so nothing here keeps them equal to the number of messages of
 * each level. Every scalar field is a wrapper type, so null can stand for a value that was not
 * reported.
 */
package com.quanotro.sif.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The result of one metadata validation: when it ran, how long it took, whether it ran only some
 * checks, the message counts by level and the messages.
 */
public class ValidationResultType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date validationDate;

    /**
     * Milliseconds, as the getter states; a Long, so an unknown duration stays null rather than
     * zero.
     */
    private Long validationDuration;

    private Boolean partialValidation;

    /**
     * These five counts follow the levels FATAL, CRITICAL, ERROR, WARNING and INFORMATIONAL, in
     * that order.
     */
    private Integer fatalErrorsNo;

    private Integer criticalErrorsNo;

    private Integer errorsNo;

    private Integer warningsNo;

    private Integer infosNo;

    /**
     * Final and created empty, with no setter, so callers add messages to the list the getter
     * returns.
     */
    private final List<ValidationMessage> errors = new ArrayList<>();

    public Date getValidationDate() {
        return validationDate;
    }

    public void setValidationDate(Date validationDate) {
        this.validationDate = validationDate;
    }

    /**
     * @return how long the validation took, in milliseconds
     */
    public Long getValidationDuration() {
        return validationDuration;
    }

    public void setValidationDuration(Long validationDuration) {
        this.validationDuration = validationDuration;
    }

    public Boolean getPartialValidation() {
        return partialValidation;
    }

    public void setPartialValidation(Boolean partialValidation) {
        this.partialValidation = partialValidation;
    }

    public Integer getFatalErrorsNo() {
        return fatalErrorsNo;
    }

    public void setFatalErrorsNo(Integer fatalErrorsNo) {
        this.fatalErrorsNo = fatalErrorsNo;
    }

    public Integer getCriticalErrorsNo() {
        return criticalErrorsNo;
    }

    public void setCriticalErrorsNo(Integer criticalErrorsNo) {
        this.criticalErrorsNo = criticalErrorsNo;
    }

    public Integer getErrorsNo() {
        return errorsNo;
    }

    public void setErrorsNo(Integer errorsNo) {
        this.errorsNo = errorsNo;
    }

    public Integer getWarningsNo() {
        return warningsNo;
    }

    public void setWarningsNo(Integer warningsNo) {
        this.warningsNo = warningsNo;
    }

    public Integer getInfosNo() {
        return infosNo;
    }

    public void setInfosNo(Integer infosNo) {
        this.infosNo = infosNo;
    }

    /**
     * Returns the live list, not a copy; changes made through it change this result.
     */
    public List<ValidationMessage> getErrors() {
        return errors;
    }
}
