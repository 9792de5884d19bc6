// Stand-in for the platform's DecisionOption.
package kd.bos.nocode.restapi.api.model;

import java.util.Objects;

public class DecisionOption {
    private String number;
    private String name;
    private String auditType;
    private boolean defaultDecision;
    private boolean auditMessageMustInput;
    private boolean terminateFlow;
    private boolean sendMessage;
    private String message;
    private String notifyType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public boolean isDefaultDecision() {
        return defaultDecision;
    }

    public void setDefaultDecision(boolean defaultDecision) {
        this.defaultDecision = defaultDecision;
    }

    public boolean isAuditMessageMustInput() {
        return auditMessageMustInput;
    }

    public void setAuditMessageMustInput(boolean auditMessageMustInput) {
        this.auditMessageMustInput = auditMessageMustInput;
    }

    public boolean isTerminateFlow() {
        return terminateFlow;
    }

    public void setTerminateFlow(boolean terminateFlow) {
        this.terminateFlow = terminateFlow;
    }

    public boolean isSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(boolean sendMessage) {
        this.sendMessage = sendMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DecisionOption that = (DecisionOption) o;
        return defaultDecision == that.defaultDecision
                && auditMessageMustInput == that.auditMessageMustInput
                && terminateFlow == that.terminateFlow && sendMessage == that.sendMessage
                && Objects.equals(number, that.number) && Objects.equals(name, that.name)
                && Objects.equals(auditType, that.auditType)
                && Objects.equals(message, that.message)
                && Objects.equals(notifyType, that.notifyType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(defaultDecision, auditMessageMustInput, terminateFlow, sendMessage,
                number, name, auditType, message, notifyType);
    }
}
