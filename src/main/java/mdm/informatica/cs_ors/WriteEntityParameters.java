package mdm.informatica.cs_ors;

/**
 * The parameters of a WriteEntity request.
 */
public interface WriteEntityParameters {
}
