// Stand-in for the billing SDK (a billing service, not rebuilt here): who buys, where, and the
// shop's channels and items.
package com.garena.pay.android.data;

import java.util.List;
import java.util.Locale;

public class GGPayment {

    public String appId;
    public String buyerId;
    public String token;
    public Integer platform;
    public Integer serverId;
    public Integer roleId;
    public Locale locale;
    public String virtualCurrencyName;
    public boolean convertGooglePlayPrices;
    public long rebateId;

    public static class GGPaymentBuilder {
        private final GGPayment payment = new GGPayment();

        public GGPaymentBuilder setAppId(String appId) { payment.appId = appId; return this; }

        public GGPaymentBuilder setBuyerId(String buyerId) { payment.buyerId = buyerId; return this; }

        public GGPaymentBuilder setToken(String token) { payment.token = token; return this; }

        public GGPaymentBuilder setPlatform(Integer platform) { payment.platform = platform; return this; }

        public GGPaymentBuilder setServerId(Integer serverId) { payment.serverId = serverId; return this; }

        public GGPaymentBuilder setRoleId(Integer roleId) { payment.roleId = roleId; return this; }

        public GGPaymentBuilder setLocale(Locale locale) { payment.locale = locale; return this; }

        public GGPaymentBuilder setVirtualCurrencyName(String name) { payment.virtualCurrencyName = name; return this; }

        public GGPaymentBuilder setConvertGooglePlayPrices(boolean convert) { payment.convertGooglePlayPrices = convert; return this; }

        public GGPaymentBuilder setRebateId(Long rebateId) { payment.rebateId = rebateId; return this; }

        public GGPayment build() { return payment; }
    }

    public static class PaymentChannel {
        private String channelId;
        private List<Denomination> items;

        public String getChannelId() { return channelId; }

        public List<Denomination> getItems() { return items; }
    }

    public static class Denomination {
        private String itemId;
        private String name;
        private String price;
        private Integer appPoints;

        public String getItemId() { return itemId; }

        public String getName() { return name; }

        public String getPrice() { return price; }

        public Integer getAppPoints() { return appPoints; }
    }
}
