/*
 * Carries the installment summary between screens as a Parcelable; the public no-argument
 * constructor is left for Gson, and CREATOR rebuilds the object through the Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gson model of installment/installmentSummary, passed on as extra "invoice_response_key".
 */
public class InvoiceResponse implements Parcelable {
    public double amountDue;
    public String totalDue;

    public InvoiceResponse() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, the double and then the string; a
     * change on one side needs the same change on the other.
     */
    protected InvoiceResponse(Parcel in) {
        amountDue = in.readDouble();
        totalDue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amountDue);
        dest.writeString(totalDue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InvoiceResponse> CREATOR = new Creator<InvoiceResponse>() {
        @Override
        public InvoiceResponse createFromParcel(Parcel in) {
            return new InvoiceResponse(in);
        }

        @Override
        public InvoiceResponse[] newArray(int size) {
            return new InvoiceResponse[size];
        }
    };
}
