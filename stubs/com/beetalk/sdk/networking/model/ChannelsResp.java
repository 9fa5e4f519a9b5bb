// Stand-in for the billing SDK (a billing service, not rebuilt here): the shop's answer, its channels.
package com.beetalk.sdk.networking.model;

import com.garena.pay.android.data.GGPayment;

import java.util.List;

public class ChannelsResp {

    private List<GGPayment.PaymentChannel> channels;

    public List<GGPayment.PaymentChannel> getChannels() { return channels; }
}
