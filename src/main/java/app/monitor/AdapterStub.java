/*
 * Empty subclass of Adapters.Adapter; it adds no members and keeps all inherited behavior.
 */
package app.monitor;

import adapter.Adapters;

class AdapterStub extends Adapters.Adapter {
}
