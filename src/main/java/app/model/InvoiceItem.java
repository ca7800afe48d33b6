package app.model;

/**
 * Gson model of one installment invoice.
 */
public class InvoiceItem {
    public String invoiceNumber;
    public String dueDate;
    public String dueAmount;
    public String fine;
    public String totalBalance;
}
