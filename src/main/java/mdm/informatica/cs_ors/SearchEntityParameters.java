package mdm.informatica.cs_ors;

/**
 * The parameters of a SearchEntity request.
 */
public interface SearchEntityParameters {
}
