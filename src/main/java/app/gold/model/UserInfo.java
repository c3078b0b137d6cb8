package app.gold.model;

/** Info about a user. */
public class UserInfo {
  /** The user's name. */
  public String name;
  /** The user's avatar. */
  public String avatar;
  /** The identity token. */
  public String token;
}
