package brasaria.android.pay;

/**
 * Type of the field Brasaria_Statics.mBrasaria_SMSBroadcast, which nothing reads or writes;
 * SMS payments use the receiver inside Brasaria_GW_Pay_Sms.
 */
public class Brasaria_SMSBroadcast {
}
