/*
 * Carries a list of result cards as a config parse result.
 */
package app.sync2;

import app.config2.ConfigResult;

import java.util.List;

public class ResultCardList extends ConfigResult {
    public List<ResultCard> items;
}
