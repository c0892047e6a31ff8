package mdm.informatica.cs_ors;

/**
 * The parameters of a GetEventDetails reply: the view the entity is in, null for a business entity.
 */
public interface GetEventDetailsReturnParameters {

    String getView();

    void setView(String value);
}
