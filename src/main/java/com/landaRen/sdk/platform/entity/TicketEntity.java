package com.landaRen.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/** An action ticket the server hands out for a guarded step. */
public class TicketEntity {
    @SerializedName("ticket")
    private String ticket = "";

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isSuccess() {
        return ticket != null && !ticket.isEmpty();
    }
}
