/*
 * Plain holder for one reservation card's data: every field but pendingPayment is kept as text and
 * starts as an empty string, so a field left unset reads as "" rather than null. The adapter tests
 * build their rows by setting these fields directly.
 */
package app.park;

/**
 * One reservation card, as jsonreserva.php gives it.
 */
public class BookingItem {
    public String message = "";
    public String plate = "";
    public String entryDate = "";
    public String exitDate = "";
    public String days = "";
    public String driver = "";
    public String dni = "";
    public String email = "";
    public String collective = "";
    public String phone = "";
    public String brand = "";
    public String model = "";
    public String color = "";
    public String occupantsIn = "";
    public String occupantsOut = "";
    public String status = "";
    public String parkingType = "";
    public String pickup = "";
    public String notes = "";
    public String flightNumber = "";
    public String invoice = "";
    public String total = "";
    public String extras = "";
    public String washPrice = "";
    public String arrivalNotice = "";
    public String paid = "";
    /**
     * Signed amount: BookingAdapterTest shows a positive value on the pay button and a negative
     * one as a refund.
     */
    public double pendingPayment;
    public String reservationType = "";
    public String busPosition = "";

    public double getPendingAmount() {
        return pendingPayment;
    }
}
