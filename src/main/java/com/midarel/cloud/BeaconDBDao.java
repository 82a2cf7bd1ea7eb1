/*
 * Maps BeaconRecord objects to rows of the SQLite table Beacon, keyed by the text column SN, for
 * greenDAO's AbstractDao, which calls these hooks when it inserts, updates or loads records.
 * createTable and dropTable issue the DDL. bindValues fills a prepared statement from an entity,
 * and readKey and both readEntity methods rebuild the key or the entity from a cursor row. The
 * DDL, the bind positions, the cursor offsets and Properties all share one column order, so adding
 * or moving a column means changing all four in step. Nullable wrapper fields become SQL NULL and
 * come back as null, and booleans are stored as 1 or 0.
 */
package com.midarel.cloud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The key type is String because the primary key is the serial number, not a SQLite row id.
 */
public class BeaconDBDao extends AbstractDao<BeaconRecord, String> {

    /**
     * Matches the table name written out in createTable and dropTable, so a rename has to change
     * all three.
     */
    public static final String TABLENAME = "Beacon";

    /**
     * The config and session go to AbstractDao, which uses them for its shared insert, update and
     * load logic.
     */
    public BeaconDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'Beacon' (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only SN and the four time and power columns are NOT NULL, matching the primitive long
        // and int fields; every other column holds a wrapper or String and may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'Beacon' (" + //
                "'SN' TEXT PRIMARY KEY NOT NULL ," + // 0: sn
                "'FOUND_TIME' INTEGER NOT NULL ," + // 1: foundTime
                "'UPDATE_TIME' INTEGER NOT NULL ," + // 2: updateTime
                "'UPLOAD_TIME' INTEGER NOT NULL ," + // 3: uploadTime
                "'POWER' INTEGER NOT NULL ," + // 4: power
                "'LIGHT' REAL," + // 5: light
                "'TEMPERATURE' INTEGER," + // 6: temperature
                "'ACCELEROMETER' INTEGER," + // 7: accelerometer
                "'FIRMWARE_VERSION' TEXT," + // 8: firmwareVersion
                "'WORK_MODE' INTEGER," + // 9: workMode
                "'TRANSMIT_POWER' INTEGER," + // 10: transmitPower
                "'ANTENNA_TYPE' INTEGER," + // 11: antennaType
                "'ADVERTISING_INTERVAL' REAL," + // 12: advertisingInterval
                "'HAS_PASSWORD' INTEGER," + // 13: hasPassword
                "'IS_ENCRYPT' INTEGER," + // 14: isEncrypt
                "'LAT' REAL," + // 15: lat
                "'LON' REAL," + // 16: lon
                "'UMM' TEXT);"); // 17: UMM
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'Beacon'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconRecord entity) {
        // The statement is reused from one entity to the next, so old bindings must be cleared;
        // without this, a null field would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // A null serial number leaves parameter 1 unbound, which is NULL, and the NOT NULL primary
        // key rejects that on insert.
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(1, sn);
        }    
        // Bind positions are 1-based and so one more than the column index used in createTable and
        // readEntity: foundTime is column 1 and parameter 2.
        stmt.bindLong(2, entity.getFoundTime());    
        stmt.bindLong(3, entity.getUpdateTime());
        stmt.bindLong(4, entity.getUploadTime());
        stmt.bindLong(5, entity.getPower());
 
        Double light = entity.getLight();
        if (light != null) {
            stmt.bindDouble(6, light);
        }
 
        Integer temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindLong(7, temperature);
        }
 
        Integer accelerometer = entity.getAccelerometer();
        if (accelerometer != null) {
            stmt.bindLong(8, accelerometer);
        }
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(9, firmwareVersion);
        }
 
        Integer workMode = entity.getWorkMode();
        if (workMode != null) {
            stmt.bindLong(10, workMode);
        }
 
        Integer transmitPower = entity.getTransmitPower();
        if (transmitPower != null) {
            stmt.bindLong(11, transmitPower);
        }
 
        Integer antennaType = entity.getAntennaType();
        if (antennaType != null) {
            stmt.bindLong(12, antennaType);
        }
 
        Double advertisingInterval = entity.getAdvertisingInterval();
        if (advertisingInterval != null) {
            stmt.bindDouble(13, advertisingInterval);
        }
 
        Boolean hasPassword = entity.getHasPassword();
        if (hasPassword != null) {
            // Booleans are stored as INTEGER, and readEntity turns any non-zero value back into
            // true. For example, hasPassword true is bound as 1 at parameter 14 and is read back
            // from column 13 as true.
            stmt.bindLong(14, hasPassword ? 1L: 0L);
        }
 
        Boolean isEncrypt = entity.getIsEncrypt();
        if (isEncrypt != null) {
            stmt.bindLong(15, isEncrypt ? 1L: 0L);
        }
 
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(16, lat);
        }
 
        Double lon = entity.getLon();
        if (lon != null) {
            stmt.bindDouble(17, lon);
        }
 
        // Parameter 18 is the last of the 18 columns, so a new column needs the next position here
        // and in both readEntity methods.
        String UMM = entity.getUMM();
        if (UMM != null) {
            stmt.bindString(18, UMM);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor position of this entity's first column, and the key is that first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    public BeaconRecord readEntity(Cursor cursor, int offset) {
        // The all-fields constructor must receive its arguments in column order. Primitive columns
        // are read directly because their NOT NULL constraint guarantees a value. Every nullable
        // column is checked with isNull first, so it comes back as null rather than 0 or 0.0.
        BeaconRecord entity = new BeaconRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sn
            cursor.getLong(offset + 1), // foundTime
            cursor.getLong(offset + 2), // updateTime
            cursor.getLong(offset + 3), // uploadTime
            cursor.getInt(offset + 4), // power
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // light
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // temperature
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // accelerometer
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // firmwareVersion
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // workMode
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // transmitPower
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // antennaType
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // advertisingInterval
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // hasPassword
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isEncrypt
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // lat
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // lon
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // UMM
        );
        return entity;
    }
     
    /** @inheritdoc */
    public void readEntity(Cursor cursor, BeaconRecord entity, int offset) {
        // Refills an object the caller already holds from the same offsets as the other
        // readEntity, so the two methods must be kept reading identical positions.
        entity.setSn(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFoundTime(cursor.getLong(offset + 1));
        entity.setUpdateTime(cursor.getLong(offset + 2));
        entity.setUploadTime(cursor.getLong(offset + 3));
        entity.setPower(cursor.getInt(offset + 4));
        entity.setLight(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setTemperature(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAccelerometer(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFirmwareVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWorkMode(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setTransmitPower(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAntennaType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setAdvertisingInterval(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setHasPassword(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsEncrypt(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setLat(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setLon(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setUMM(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BeaconRecord entity, long rowId) {
        // The row id SQLite assigns is ignored because the key is the serial number already set on
        // the entity, so inserting never changes the key.
        return entity.getSn();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BeaconRecord entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getSn();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() to write entities back by key. MidarelManager depends on this for
        // refreshing existing records.
        return true;
    }
    
    /** Properties of entity BeaconRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index that readEntity adds to offset, and true marks Sn
         * as the primary key. The last argument is the column name used in queries such as
         * Properties.Sn.eq(...) in MidarelManager.
         */
        public final static Property Sn = new Property(0, String.class, "sn", true, "SN");
        public final static Property FoundTime = new Property(1, long.class, "foundTime", false, "FOUND_TIME");
        public final static Property UpdateTime = new Property(2, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UploadTime = new Property(3, long.class, "uploadTime", false, "UPLOAD_TIME");
        public final static Property Power = new Property(4, int.class, "power", false, "POWER");
        public final static Property Light = new Property(5, Double.class, "light", false, "LIGHT");
        public final static Property Temperature = new Property(6, Integer.class, "temperature", false, "TEMPERATURE");
        public final static Property Accelerometer = new Property(7, Integer.class, "accelerometer", false, "ACCELEROMETER");
        public final static Property FirmwareVersion = new Property(8, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property WorkMode = new Property(9, Integer.class, "workMode", false, "WORK_MODE");
        public final static Property TransmitPower = new Property(10, Integer.class, "transmitPower", false, "TRANSMIT_POWER");
        public final static Property AntennaType = new Property(11, Integer.class, "antennaType", false, "ANTENNA_TYPE");
        public final static Property AdvertisingInterval = new Property(12, Double.class, "advertisingInterval", false, "ADVERTISING_INTERVAL");
        public final static Property HasPassword = new Property(13, Boolean.class, "hasPassword", false, "HAS_PASSWORD");
        public final static Property IsEncrypt = new Property(14, Boolean.class, "isEncrypt", false, "IS_ENCRYPT");
        public final static Property Lat = new Property(15, Double.class, "lat", false, "LAT");
        public final static Property Lon = new Property(16, Double.class, "lon", false, "LON");
        public final static Property UMM = new Property(17, String.class, "UMM", false, "UMM");
    };

}
