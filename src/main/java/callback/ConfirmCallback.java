package callback;

public interface ConfirmCallback {
    void onConfirm();
}
