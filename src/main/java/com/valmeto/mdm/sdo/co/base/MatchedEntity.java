package com.valmeto.mdm.sdo.co.base;

/**
 * A business entity that matches the entity of a match request, with the rule that matched it
 * (rule set name|rule number) and its score.
 */
public interface MatchedEntity {

    CompositeObjectBase getBusinessEntity();

    void setBusinessEntity(CompositeObjectBase value);

    String getMatchRule();

    void setMatchRule(String value);

    String getMatchScore();

    void setMatchScore(String value);
}
