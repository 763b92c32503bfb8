/** Sends the order text message of a PurchaseForm, then tells the form how it went. */
public final class OrderThread extends Thread {
    private final PurchaseForm form;

    public OrderThread(PurchaseForm form) {
        this.form = form;
    }

    public void run() {
        PurchaseForm.notifyFailed(form);
    }
}
