/*
 * Plain holder of the game name and game id passed to a reservation submit.
 */
package app.loadcallback;

public class ReserveParams {
    public String gameName;
    public String gameId;
}
