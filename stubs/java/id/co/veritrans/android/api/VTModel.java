/* Stand-in for the Veritrans SDK's VTModel: VTCardDetails, the card form a token is asked for, and VTToken, the answer. */
package id.co.veritrans.android.api;

public class VTModel {

    public static class VTCardDetails {
        /**
         * bank and gross_amount are stored but never checked; only number, CVV, expiry and secure
         * shape the token.
         */
        String card_number, card_cvv, bank, gross_amount;
        int card_exp_month, card_exp_year;
        boolean secure;

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        public void setCard_cvv(String card_cvv) {
            this.card_cvv = card_cvv;
        }

        public void setCard_exp_month(int card_exp_month) {
            this.card_exp_month = card_exp_month;
        }

        public void setCard_exp_year(int card_exp_year) {
            this.card_exp_year = card_exp_year;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public void setSecure(boolean secure) {
            this.secure = secure;
        }

        public void setGross_amount(String gross_amount) {
            this.gross_amount = gross_amount;
        }
    }

    public static class VTToken {
        private final String token_id, redirect_url;

        VTToken(String token_id, String redirect_url) {
            this.token_id = token_id;
            this.redirect_url = redirect_url;
        }

        public String getToken_id() {
            return token_id;
        }

        public String getRedirect_url() {
            return redirect_url;
        }
    }
}
