/*
 * Holds the new-reservation form's starting values, all as text that starts as an empty string
 * rather than null; the tests build a company row with clientType "1" and a private one with "0".
 */
package app.park;

/**
 * The defaults of the new-reservation form, as datosuser.php gives them.
 */
public class NewBookingItem {
    public String wid = "";
    public String clientType = "";
    public String pickup = "";
    public String driver = "";
    public String dni = "";
    public String email = "";
    public String phone = "";
    public String plate = "";
    public String brand = "";
    public String model = "";
    public String color = "";
    public String collective = "";
    public String vehicleType = "";
    public String entryDate = "";
    public String exitDate = "";
    public String occupantsIn = "";
    public String occupantsOut = "";
    public String notes = "";
    public String total = "";
    public String washPrice = "";
    public String flightNumber = "";
}
