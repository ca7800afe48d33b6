/*
 * Gson fills this from the installment credits reply; the JSON key listOfCredits lands in
 * invoices, and the fields of account keep their JSON names.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of installment/installmentDetails: the account and its open invoices.
 */
public class CreditsResponse {
    public Account account;
    @SerializedName("listOfCredits")
    public List<InvoiceItem> invoices;

    public static class Account {
        public String name;
        public String mobile;
        public String email;
        public String civilId;
        public String customerNo;
        public String amountLeft;
        public String blockedFlag;
    }
}
