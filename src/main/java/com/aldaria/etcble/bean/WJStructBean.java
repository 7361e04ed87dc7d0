/*
 * Groups fixed-layout records as static nested classes inside a holder that has no members of its
 * own. Most records pair int counters such as cmdNum or cmdLength with byte arrays allocated at
 * their declared widths when an instance is created. ObuRecord is the only one built from text and
 * an int, using names that mirror PROG_GetObuRecord. No record has methods, so every rule about
 * lengths and order lives in the code that fills and reads them.
 */
package com.aldaria.etcble.bean;


public class WJStructBean {
    public static class PROG_GetDeviceInformation {
        public byte b_Battery;
        public byte b_ObuStatus;
        /**
         * Array sizes are fixed at creation but the fields are not final. Writing 17 bytes into
         * this 16-byte b_SN throws ArrayIndexOutOfBoundsException, while assigning a new array of
         * another length silently changes the width.
         */
        public byte[] b_SN = new byte[16];
        public byte[] b_SE = new byte[16];
        public byte[] b_Version = new byte[2];
        public byte[] b_BleMAC = new byte[6];
        public byte[] b_OBUMAC = new byte[4];
    }

    public static class PROG_COSCommand {
        public int cmdLength;
        /**
         * b_data holds 256 bytes, so a cmdLength above 256 cannot be used to index or copy from it
         * without an exception.
         */
        public byte[] b_data = new byte[256];
    }

    public static class PROG_TransCommand
    {
        public int cmdLength;
        /**
         * Same shape as PROG_COSCommand, but with a 512-byte buffer.
         */
        public byte[] b_data = new byte[512];
    }

    public static class PROG_TransMingwenCommand
    {
        public int cmdLength;
        public byte b_apdulist = 0x00;
        /**
         * b_apdulen and b_apdudata both have 10 slots, so one index selects a length and its
         * 512-byte row; the rows alone take 10 × 512 = 5120 bytes per instance. Java bytes are
         * signed, so a length above 127 stored here reads back negative unless masked with & 0xFF.
         */
        public byte[] b_apdulen = new byte[10];
        public byte[][] b_apdudata = new byte[10][512];
        /**
         * PROG_TransMiwenCommand keeps the same layout without this flag.
         */
        public boolean b_singedflag = false;
        public byte[] b_singed = new byte[64];
    }

    public static class PROG_TransMiwenCommand
    {
        public int cmdLength;
        public byte b_apdulist = 0x00;
        public byte[] b_apdulen = new byte[10];
        public byte[][] b_apdudata = new byte[10][512];
        public byte[] b_singed = new byte[64];
    }

    public static class PROG_GetDeviceSN
    {
        public int cmdLength;
        public byte[] b_SN = new byte[16];
    }

    public static class ObuRecord {
        public String Reserved;
        public String UnixTime;
        public String RoadNet;
        public String RoadStation;
        public String CardNum;
        public String CardType;
        public String VechNum;
        public String VechType;
        /**
         * An int here, while PROG_GetObuRecord keeps the same-named value as 2 bytes.
         */
        public int SpendMonney;
        public String ObuMac;
        public String RoadVane;
    }

    public static class PROG_GetObuRecord
    {
        /**
         * The byte fields from b_Reserved through b_SW total 42 bytes.
         */
        public int cmdLength;
        public int cmdNum;
        public byte b_Reserved;
        public byte[] b_UnixTime = new byte[4];
        public byte[] b_RoadNet = new byte[2];
        public byte[] b_RoadStation = new byte[2];
        public byte b_CardType;
        public byte[] b_CardNum = new byte[8];
        public byte b_VechType;
        public byte[] b_VechNum = new byte[12];
        public byte[] b_SpendMonney = new byte[2];
        public byte[] b_ObuMac = new byte[4];
        public byte b_RoadVane;
        public byte[] b_Check = new byte[2];
        public byte[] b_SW = new byte[2];
    }

    public static class PROG_GetCardInformation
    {
        /**
         * Unlike the other records, this one keeps two counter/length pairs and two 2-byte arrays,
         * b_SW1 and b_SW2.
         */
        public int cmdNum;
        public int cmdLength1;
        public int cmdNum2;
        public int cmdLength2;
        public byte[] b_SW1 = new byte[2];
        public byte[] b_cardIssuerID = new byte[8];
        public byte[] b_roadswebID = new byte[2];
        public byte[] b_cardNo = new byte[10];

        public byte[] b_SignedDate = new byte[4];
        public byte[] b_ExpiredDate = new byte[4];
        public byte b_cardVersion;
        public byte b_userType;
        public byte b_PlateColor;
        public byte b_VehicleMode;
        public byte b_cardType;
        public byte[] b_bindedPlate = new byte[12];
        public byte[] b_SW2 = new byte[2];
        public byte[] b_Balance = new byte[4];
    }

    public static class PROG_PIN
    {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
    }

    public static class PROG_Enter_Dir
    {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
    }

    public static class PROG_LoadCreditGetMac1 {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];

        public byte[] b_cid = new byte[10];
        public byte[] b_pt = new byte[4];
        /**
         * A one-element array rather than a single byte, so its value is read as b_keyVersion[0].
         */
        public byte[] b_keyVersion = new byte[1];

        public byte[] b_rnd = new byte[4];

        public byte[] b_cbb = new byte[4];

        public byte[] b_m1 = new byte[4];

        public byte[] b_on = new byte[2];
    }

    public static class PROG_LoadCreditWriteCard {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];

        public byte[] b_tac = new byte[4];
    }


    public static class BLE_REC_VALID_DATA {
        public byte DataType;
        public byte ErrorCode;
        public byte FrameType;
        public int Length;
        /**
         * Content is 1400 bytes whatever Length holds, so a Length above 1400 cannot be copied
         * into it without an exception.
         */
        public byte[] Content = new byte[1400];
    }

    public static class PROG_ReadCardTransactionRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
        public byte b_transType;
        public byte[] b_onlineSn = new byte[2];
        /**
         * No Java primitive is 3 bytes wide, so this field and b_transTime stay raw byte arrays.
         */
        public byte[] b_overdrawLimit = new byte[3];
        public byte[] b_transAmount = new byte[4];
        public byte[] b_terminalNo = new byte[6];
        public byte[] b_transDate = new byte[4];
        public byte[] b_transTime = new byte[3];
    }

    public static class PROG_ReadCardConsumeRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
        public byte b_recordLength;
        public byte b_applicationLockFlag;
        public byte b_mtcSequenceNo;
        public byte b_applicationId;
        public byte[] b_tollRoadNetworkId = new byte[2];
        public byte b_tollLaneId;
        public byte[] b_tollStationId = new byte[2];
        public byte b_passStatus;
        public byte[] b_timeUnix = new byte[4];
        public byte[] b_reserve1 = new byte[9];
        public byte[] b_staffNo = new byte[3];
        public byte b_vehicleModel;
        public byte[] b_vehicleNumber = new byte[12];
        public byte[] b_reserve2 = new byte[4];
    }

    public static class PROG_ReadCardOwnerRecord {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
        public byte b_ownerId;
        public byte[] b_ownerName = new byte[20];
        public byte b_staffId;
        public byte b_ownerLicenseType;
        public byte[] b_ownerLicenseNumber = new byte[32];
    }

    public static class GetRandome {
        public int cmdNum;
        public int cmdLength;
        public byte[] b_SW = new byte[2];
        public byte[] rand = new byte[4];
    }

    public static class PROG_GetESAMSysInfo
    {
        public int cmdNum;
        public int cmdLength;
        public byte contractType;
        public byte contractVersion;
        public byte tamperFlag;
        public byte[] contractProvider = new byte[8];
        public byte[] contractSerialNumber = new byte[8];
        public byte[] contractSignedDate = new byte[4];
        public byte[] contractExpiredDate = new byte[4];
        /**
         * b_SW comes last here instead of right after the counters. Field order in a Java class
         * does not by itself fix any byte layout.
         */
        public byte[] b_SW = new byte[2];
    }
}
