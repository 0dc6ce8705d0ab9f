/* Stand-in for the Veritrans SDK's VTDirect: checks the card form and turns it into a token and, for a secure card, a 3-D Secure page under the payment API (Constants.getPaymentApiUrl() + "/redirect/3ds/<token_id>"); answers on the main thread. */
package id.co.veritrans.android.api;

import android.os.Handler;
import android.os.Looper;

import com.jalvotra.hotel.util.Constants;

import id.co.veritrans.android.api.VTInterface.ITokenCallback;
import id.co.veritrans.android.api.VTModel.VTCardDetails;
import id.co.veritrans.android.api.VTModel.VTToken;
import id.co.veritrans.android.api.VTUtil.VTConfig;

import java.util.Calendar;
import java.util.UUID;

public class VTDirect {
    private VTCardDetails card_details;

    public void setCard_details(VTCardDetails card_details) {
        this.card_details = card_details;
    }

    public void getToken(final ITokenCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            final VTToken token = tokenize(card_details);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * The checks run on the device, in this order, and the first failure's message reaches
     * onError; the Veritrans SDK asks its server instead.
     */
    private static VTToken tokenize(VTCardDetails card) throws Exception {
        if (VTConfig.CLIENT_KEY == null || VTConfig.CLIENT_KEY.isEmpty()) {
            throw new Exception("Client key is not set");
        }
        String number = card.card_number == null ? "" : card.card_number.replace(" ", "");
        if (!number.matches("\\d{12,19}") || !passesLuhn(number)) {
            throw new Exception("Card number is not valid");
        }
        Calendar now = Calendar.getInstance();
        // Months are counted as year times twelve plus month, so a card whose expiry month is the
        // current month still passes.
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        if (card.card_exp_month < 1 || card.card_exp_month > 12 || card.card_exp_year * 12 + card.card_exp_month < thisMonth) {
            throw new Exception("Card expiry date is not valid");
        }
        if (card.card_cvv == null || !card.card_cvv.matches("\\d{3,4}")) {
            throw new Exception("CVV is not valid");
        }
        // The first six and last four digits plus a random UUID, so every call gives a new id.
        String tokenId = number.substring(0, 6) + "-" + number.substring(number.length() - 4) + "-" + UUID.randomUUID();
        return new VTToken(tokenId, card.secure ? Constants.getPaymentApiUrl() + "/redirect/3ds/" + tokenId : null);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = number.length() - 1, n = 0; i >= 0; i--, n++) {
            int digit = number.charAt(i) - '0';
            if (n % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
