/*
 * Models the JSON body of a transaction list reply for Gson, mapping the transactions array to
 * TransactionItem objects whose fields are all kept as strings.
 */
package ir.telteno.passenger.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionListResponse {


    @Expose
    @SerializedName("transactions")
    ArrayList<TransactionItem> transactions = new ArrayList<>();

    public ArrayList<TransactionItem> getTransactions() {
        return transactions;
    }



    /**
     * The fields hold the server's strings unparsed. The adapter prints date, time and amount
     * exactly as received and only compares turnoverType with increase.
     */
    public class TransactionItem {

        @Expose
        @SerializedName("time")
        private String time;
        @Expose
        @SerializedName("readable_date")
        private String readableDate;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("turnover_type")
        private String turnoverType;

        public String getTime() {
            return time;
        }

        public String getReadableDate() {
            return readableDate;
        }

        public String getDescription() {
            return description;
        }

        public String getAmount() {
            return amount;
        }

        public String getTurnoverType() {
            return turnoverType;
        }
    }
}
