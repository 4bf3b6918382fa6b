/*
 * Text-only holder for one row of a client's reservation list; each field starts as an empty
 * string, never null.
 */
package app.park;

/**
 * One row of the client's reservation list, as jsonuser.php gives it.
 */
public class ReservationItem<T> {
    public String orderNumber = "";
    public String message = "";
    public String arrivalNotice = "";
    public String plate = "";
    public String entryDate = "";
    public String exitDate = "";
    public String status = "";
    public String invoice = "";
    public String driver = "";
}
