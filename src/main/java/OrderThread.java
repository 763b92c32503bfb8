import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the order text message of a PurchaseForm (the JAD's Code to sms://Short-Number), then
 * tells the form how it went.
 */
public final class OrderThread extends Thread {
    private final PurchaseForm form;

    public OrderThread(PurchaseForm form) {
        this.form = form;
    }

    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + PurchaseForm.shortNumber);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(PurchaseForm.code);
                connection.send(message);
            } finally {
                connection.close();
            }
        } catch (Exception ex) {
            PurchaseForm.notifyFailed(form);
            return;
        }
        PurchaseForm.notifySent(form);
    }
}
