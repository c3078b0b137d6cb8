package app.callback3;

/**
 * validate and compare take the same three strings and both return an int.
 */
public interface Validator {
    int validate(String checkType, String trigger, String option);

    String getName();

    int compare(String checkType, String trigger, String option);

    void reset();
}
