/*
 * Answers a validation-status request by asking the AdminRepository bean for the database state
 * and the latest validation result on the caller's connection. process maps the numeric state onto
 * ValidationStatusType and copies the first returned result's date, duration, partial flag and
 * counts into the response. It also attaches that result's messages with their levels mapped.
 * Repository and data-access failures are rethrown as SipRuntimeException, keeping the original
 * code and message.
 */
package com.quanotro.sif.server.mrm;

import com.torsanor.cmx.server.LocalEjbLookup;
import com.torsanor.cmx.server.LocalEjbLookupFactory;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.ejbs.AdminRepository;
import com.quanotro.mrm.repository.message.MessageUtil;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.ValidationMessage;
import com.quanotro.sif.message.ValidationMessageLevel;
import com.quanotro.sif.message.ValidationResultType;
import com.quanotro.sif.message.ValidationStatusType;
import com.quanotro.sif.message.mrm.GetValidationStatusRequest;
import com.quanotro.sif.message.mrm.GetValidationStatusResponse;
import com.quanotro.sif.server.RequestProcessorAdaptor;

/**
 * This class is the processor of GET_VALIDATION_STATUS request.It process the request then returns
 * a GetValidationStatusResponse, which contains validation status and last validation result.
 */
public class GetValidationStatusProcessor extends RequestProcessorAdaptor {

    /** Describes the request */
    public static final String GET_VALIDATION_STATUS_REQUEST = "GET VALIDATION STATUS"; //$NON-NLS-1$

    /**
     * returns READ as the corresponding privilege type
     */
    @Override
    protected PrivilegeType getPrivilegeType() {
        // Reporting status only reads repository data, so READ privilege is enough.
        return PrivilegeType.READ;
    }

    /**
     * Processes the GET_VALIDATION_STATUS request and returns the GetValidationStatusResponse.
     */
    @Override
    public QuanotroResponse process(QuanotroRequest request) {
        // Any other request type is refused with SIP-14123, naming this operation.
        if (!(request instanceof GetValidationStatusRequest)) {
            throw new SipRuntimeException("SIP-14123", GET_VALIDATION_STATUS_REQUEST, null, null); //$NON-NLS-1$
        }

        GetValidationStatusRequest getValidationStatusRequest = (GetValidationStatusRequest) request;
        GetValidationStatusResponse response = new GetValidationStatusResponse();

        try {
            ConnectionData conndata = this.getConnectionData();
            LocalEjbLookup ejbLookup = LocalEjbLookupFactory.getEjbLookup();
            // The repository bean is looked up by name on each request.
            AdminRepository adminRepository = ejbLookup.lookup("AdminRepositoryBean", //$NON-NLS-1$
                    AdminRepository.class);

            // A state outside 0..3 matches no case and leaves the validation status unset.
            int state = adminRepository.getDatabaseState(conndata);
            //0: valid; 1: valid with warning; 2: invalid; 3: Unknown;
            switch (state) {
                case 0:
                    response.setValidationStatus(ValidationStatusType.VALID);
                    break;
                case 1:
                    response.setValidationStatus(ValidationStatusType.VALID_WITH_WARNING);
                    break;
                case 2:
                    response.setValidationStatus(ValidationStatusType.INVALID);
                    break;
                case 3:
                    response.setValidationStatus(ValidationStatusType.UNKNOWN);
                    break;
            }

            // getLatestResults takes an array of connections; only this request's connection is
            // passed.
            ReposMetValidResultDataObject[] validationResults = adminRepository
                    .getLatestResults(new ConnectionData[] { conndata });
            if (validationResults != null && validationResults.length > 0) {
                // we only want one validation result no matter how many validation results are there.
                ReposMetValidResultDataObject lastValidationResultDO = validationResults[0]; // get last result
                // A null first element leaves the response without a last validation result; the
                // status and success message are still set.
                if (lastValidationResultDO != null) {
                    com.quanotro.sif.message.ValidationResultType lastValidationResult = new com.quanotro.sif.message.ValidationResultType();
                    lastValidationResult.setValidationDate(lastValidationResultDO.getCreateDate());
                    lastValidationResult.setValidationDuration(lastValidationResultDO.getDuration());
                    lastValidationResult.setPartialValidation(lastValidationResultDO
                            .getPartialValidationInd());
                    lastValidationResult.setCriticalErrorsNo(lastValidationResultDO.getNCritical());
                    lastValidationResult.setFatalErrorsNo(lastValidationResultDO.getNFatal());
                    lastValidationResult.setErrorsNo(lastValidationResultDO.getNError());
                    lastValidationResult.setWarningsNo(lastValidationResultDO.getNWarning());
                    lastValidationResult.setInfosNo(lastValidationResultDO.getNInfo());

                    // The messages are fetched by the result's row id and converted one by one
                    // into response messages.
                    ValidationError[] validationErrors = adminRepository.getValidationMessages(
                            conndata, lastValidationResultDO.getRowId());
                    for (int i = 0; i < validationErrors.length; i++) {
                        com.quanotro.sif.message.ValidationMessage validationMessage = new com.quanotro.sif.message.ValidationMessage();
                        validationMessage.setErrorId(validationErrors[i].getErrorId());
                        validationMessage.setText(MessageUtil.getValidationMessage(validationErrors[i]));
                        // The levels are tested one after another. An ErrorLevel not listed here
                        // leaves the message level unset, but the message is still added.
                        if (ValidationError.ErrorLevel.FATAL_ERROR == validationErrors[i].getLevel()) {
                            validationMessage.setLevel(ValidationMessageLevel.FATAL);
                        }
                        if (ValidationError.ErrorLevel.CRITICAL_ERROR == validationErrors[i].getLevel()) {
                            validationMessage.setLevel(ValidationMessageLevel.CRITICAL);
                        }
                        if (ValidationError.ErrorLevel.ERROR == validationErrors[i].getLevel()) {
                            validationMessage.setLevel(ValidationMessageLevel.ERROR);
                        }
                        if (ValidationError.ErrorLevel.WARNING == validationErrors[i].getLevel()) {
                            validationMessage.setLevel(ValidationMessageLevel.WARNING);
                        }
                        if (ValidationError.ErrorLevel.INFORMATION == validationErrors[i].getLevel()) {
                            validationMessage.setLevel(ValidationMessageLevel.INFORMATIONAL);
                        }

                        lastValidationResult.getErrors().add(validationMessage);
                    }
                    response.setLastValidationResult(lastValidationResult);
                }
            }

            // The success message is set only when no repository or data-access exception was
            // raised.
            response.setMessage("The GET VALIDATION STATUS was processed successfully"); //$NON-NLS-1$
        } catch (ReposException e) {
            // Both exception kinds keep their own error code and message and are wrapped as
            // already externalized, so no new message lookup is done.
            throw SipRuntimeException.createAlreadyExternalized(e.getErrorCode(), e.getMessage(),
                    null, e);
        } catch (DataAccessException e) {
            throw SipRuntimeException.createAlreadyExternalized(e.getErrorCode(), e.getMessage(),
                    null, e);
        }

        return response;
    }

}
