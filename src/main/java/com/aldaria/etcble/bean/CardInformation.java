/*
 * Holds card and vehicle details as plain strings, with one getter and one setter per field plus a
 * toString for logging. Every field is public, so a value can be read or written either directly
 * or through its accessor, and both reach the same storage. No accessor checks or converts
 * anything.
 */
package com.aldaria.etcble.bean;


/**
 * All eleven fields start as null until set. Nothing here enforces a format for dates, balance or
 * plate colour, so the code that fills and reads them has to agree on one.
 */
public class CardInformation {
    public String CardId;
    public String CardType;
    public String CardVersion;
    public String Provider;
    public String SignedDate;
    public String ExpiredDate;
    public String VehicleNumber;
    public String UserType;
    public String PlateColor;
    public String VehicleMode;
    /**
     * Balance is kept as text, so any arithmetic on it needs parsing by the caller first.
     */
    public String Balance;

    public String getBalance() {
        return Balance;
    }

    public String getCardId() {
        return CardId;
    }

    public String getCardType() {
        return CardType;
    }

    public String getCardVersion() {
        return CardVersion;
    }

    public String getExpiredDate() {
        return ExpiredDate;
    }

    public String getPlateColor() {
        return PlateColor;
    }

    public String getProvider() {
        return Provider;
    }

    public String getSignedDate() {
        return SignedDate;
    }

    public String getUserType() {
        return UserType;
    }

    public String getVehicleMode() {
        return VehicleMode;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public void setCardId(String cardId) {
        CardId = cardId;
    }

    public void setCardType(String cardType) {
        CardType = cardType;
    }

    public void setCardVersion(String cardVersion) {
        CardVersion = cardVersion;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    public void setPlateColor(String plateColor) {
        PlateColor = plateColor;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public void setSignedDate(String signedDate) {
        SignedDate = signedDate;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public void setVehicleMode(String vehicleMode) {
        VehicleMode = vehicleMode;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    @Override
    public String toString() {
        // String concatenation prints any unset field as the word null rather than failing, so a
        // partly filled object can still be logged.
        return "CardInformation [CardId=" + CardId + ", CardType=" + CardType + ", CardVersion=" + CardVersion
                + ", Provider=" + Provider + ", SignedDate=" + SignedDate + ", ExpiredDate=" + ExpiredDate
                + ", VehicleNumber=" + VehicleNumber + ", UserType=" + UserType + ", PlateColor=" + PlateColor
                + ", VehicleMode=" + VehicleMode + ", Balance=" + Balance + "]";
    }

}
