package mdm.informatica.cs_ors;

/**
 * The parameters of a ListHistoryEvents reply: the view the events are in, null for a business entity.
 */
public interface ListHistoryEventsReturnParameters {

    String getView();

    void setView(String value);
}
