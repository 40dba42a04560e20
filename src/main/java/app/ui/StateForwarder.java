/*
 * Built with kind 0 and its owner as payload, it forwards state and settled callbacks to
 * StateOwner's static dispatchers, passing the owner along.
 */
package app.ui;

public final class StateForwarder extends CallbackDispatcher {
    public final StateOwner owner;

    public StateForwarder(StateOwner owner) {
        super(0, owner);
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(int state) {
        StateOwner.dispatchStateChanged(this.owner, state);
    }

    @Override
    public final void onSettled(int state) {
        StateOwner.dispatchSettled(this.owner, state);
    }
}
