/*
 * Empty DbService implementation with a package-private constructor, so it can be registered for
 * lookup.
 */
package app.bridge;

import db.DbService;

public class DbServiceStub implements DbService {
    DbServiceStub() {
    }
}
