/*
 * Carries the payment confirmation between screens as a Parcelable, flattening the nested Customer
 * into a presence flag followed by its name; the no-argument constructor is left for Gson.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gson model of installment/installmentConfirm, passed on as extra "success_Response" or "failure_Response".
 */
public class PaymentResponse implements Parcelable {
    public Customer customer;
    public String bankName;
    public String status;
    public String date;
    public String authCode;
    public String paymentId;
    public String paymentIdValue;
    public String referenceNo;
    public String amount;

    /**
     * Only the name of the customer survives parceling.
     */
    public static class Customer {
        public String name;
    }

    public PaymentResponse() {
    }

    protected PaymentResponse(Parcel in) {
        // A 1 means writeToParcel found a customer; with a 0, no name follows and customer stays
        // null.
        if (in.readInt() == 1) {
            customer = new Customer();
            customer.name = in.readString();
        }
        // The eight strings follow in the fixed order writeToParcel uses; reordering either side
        // shifts every value into the wrong field.
        bankName = in.readString();
        status = in.readString();
        date = in.readString();
        authCode = in.readString();
        paymentId = in.readString();
        paymentIdValue = in.readString();
        referenceNo = in.readString();
        amount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written first so the reader knows whether a name string comes next; for
        // example, with no customer it writes 0 and then bankName directly.
        dest.writeInt(customer == null ? 0 : 1);
        if (customer != null) {
            dest.writeString(customer.name);
        }
        dest.writeString(bankName);
        dest.writeString(status);
        dest.writeString(date);
        dest.writeString(authCode);
        dest.writeString(paymentId);
        dest.writeString(paymentIdValue);
        dest.writeString(referenceNo);
        dest.writeString(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentResponse> CREATOR = new Creator<PaymentResponse>() {
        @Override
        public PaymentResponse createFromParcel(Parcel in) {
            return new PaymentResponse(in);
        }

        @Override
        public PaymentResponse[] newArray(int size) {
            return new PaymentResponse[size];
        }
    };
}
