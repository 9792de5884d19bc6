// Stand-in for the platform's ParticipantInfo.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ParticipantInfo {
    private List<ParticipantItem> sourceData;
    private String[] person;
    private String[] appRole;
    private PersonRelation personRelation;
    private OrgRelation orgRelation;

    public List<ParticipantItem> getSourceData() {
        return sourceData;
    }

    public void setSourceData(List<ParticipantItem> sourceData) {
        this.sourceData = sourceData;
    }

    public String[] getPerson() {
        return person;
    }

    public void setPerson(String[] person) {
        this.person = person;
    }

    public String[] getAppRole() {
        return appRole;
    }

    public void setAppRole(String[] appRole) {
        this.appRole = appRole;
    }

    public PersonRelation getPersonRelation() {
        return personRelation;
    }

    public void setPersonRelation(PersonRelation personRelation) {
        this.personRelation = personRelation;
    }

    public OrgRelation getOrgRelation() {
        return orgRelation;
    }

    public void setOrgRelation(OrgRelation orgRelation) {
        this.orgRelation = orgRelation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ParticipantInfo that = (ParticipantInfo) o;
        return Arrays.equals(person, that.person) && Arrays.equals(appRole, that.appRole)
                && Objects.equals(sourceData, that.sourceData)
                && Objects.equals(personRelation, that.personRelation)
                && Objects.equals(orgRelation, that.orgRelation);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(sourceData, personRelation, orgRelation);
        result = 31 * result + Arrays.hashCode(person);
        return 31 * result + Arrays.hashCode(appRole);
    }
}
