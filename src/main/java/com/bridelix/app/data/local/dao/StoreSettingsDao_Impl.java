/*
 * Stores and reads one store settings row in the Room table store_settings. updateSettings writes
 * an entity through the shared insertion adapter inside a transaction, overwriting any conflicting
 * row. getSettingsFlow and getSettings run the same query for id 1 and map the columns into a
 * StoreSettingsEntity by name, giving null when that row is absent. The flow re-runs its query
 * whenever Room reports a change to store_settings, while getSettings reads once and finishes.
 * Both reads filter on id 1 and writes keep the entity's own id, so a row saved with any other id
 * is stored but never read back.
 */
package com.bridelix.app.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bridelix.app.data.local.entity.StoreSettingsEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreSettingsDao_Impl implements StoreSettingsDao {
  // Database handle shared by the insertion adapter and every query. Each method goes through it,
  // so all of them work on the same connection pool and see the same invalidation events.
  private final RoomDatabase db;

  // Built once in the constructor and reused for every write. It holds the insert SQL and the
  // rules for binding an entity's fields into it, so no write can happen before the constructor
  // has run.
  private final EntityInsertionAdapter<StoreSettingsEntity> __insertionAdapterOfStoreSettingsEntity;

  public StoreSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    // The adapter needs the database when it is created so it can prepare its statement. Only
    // createQuery and bind are overridden here, and the adapter calls both during insert.
    this.__insertionAdapterOfStoreSettingsEntity = new EntityInsertionAdapter<StoreSettingsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that breaks a uniqueness constraint and
        // then insert this one, so repeated saves overwrite rather than fail. The 18 placeholders
        // match the 18 listed columns, and the position of each column in this list is the index
        // that bind must use for it.
        return "INSERT OR REPLACE INTO `store_settings` (`id`,`storeName`,`ownerName`,`storePhone`,`storeAddress`,`drugLicenseNumber`,`gstin`,`currencySymbol`,`defaultLowStockThreshold`,`expiryAlertWindowDays`,`tursoSyncUrl`,`tursoAuthToken`,`isLoggedIn`,`loggedInUser`,`lastLoggedInUsername`,`loggedInUserRole`,`lastLoginTimestamp`,`lastSyncedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final StoreSettingsEntity entity) {
        // Bind indices are 1-based and follow the column list above. Adding or reordering a column
        // means changing this list, the SQL text and every index after the change point together.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getStoreName());
        statement.bindString(3, entity.getOwnerName());
        statement.bindString(4, entity.getStorePhone());
        statement.bindString(5, entity.getStoreAddress());
        statement.bindString(6, entity.getDrugLicenseNumber());
        statement.bindString(7, entity.getGstin());
        statement.bindString(8, entity.getCurrencySymbol());
        statement.bindLong(9, entity.getDefaultLowStockThreshold());
        statement.bindLong(10, entity.getExpiryAlertWindowDays());
        statement.bindString(11, entity.getTursoSyncUrl());
        statement.bindString(12, entity.getTursoAuthToken());
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers turn it back
        // with != 0, so a stored 1 reads as true and 0 reads as false.
        final int _tmp = entity.isLoggedIn() ? 1 : 0;
        statement.bindLong(13, _tmp);
        statement.bindString(14, entity.getLoggedInUser());
        statement.bindString(15, entity.getLastLoggedInUsername());
        statement.bindString(16, entity.getLoggedInUserRole());
        // Both timestamps are bound as 64-bit longs and read back with getLong, so their values
        // keep their full range.
        statement.bindLong(17, entity.getLastLoginTimestamp());
        statement.bindLong(18, entity.getLastSyncedAt());
      }
    };
  }

  @Override
  public Object updateSettings(final StoreSettingsEntity settings,
      final Continuation<? super Unit> $completion) {
    // Passing true makes Room run the callable on its transaction executor. The calling coroutine
    // suspends until the insert commits or throws.
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Begin, mark successful, then end: if insert throws, setTransactionSuccessful is skipped
        // and endTransaction in the finally block rolls the write back.
        db.beginTransaction();
        try {
          __insertionAdapterOfStoreSettingsEntity.insert(settings);
          db.setTransactionSuccessful();
          // Unit.INSTANCE is what the suspend function returns to its caller when the write has
          // committed.
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<StoreSettingsEntity> getSettingsFlow() {
    // The id is written into the SQL as a literal, so the query has no arguments to bind. LIMIT 1
    // caps the result at one row.
    final String _sql = "SELECT * FROM store_settings WHERE id = 1 LIMIT 1";
    // 0 is the number of bind arguments, which matches the query having no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the named table and runs this callable again after each change to
    // store_settings, emitting a fresh result each time. Passing false means the read is not
    // wrapped in a transaction. A missing row is emitted as null rather than ending the flow.
    return CoroutinesRoom.createFlow(db, false, new String[] {"store_settings"}, new Callable<StoreSettingsEntity>() {
      @Override
      @Nullable
      public StoreSettingsEntity call() throws Exception {
        // Every time the flow re-runs, it opens a new cursor from the same reusable statement. The
        // finally block closes that cursor after each run.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are found by name, so the order SELECT * returns them in does not matter. A
          // missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "storeName");
          final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
          final int _cursorIndexOfStorePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "storePhone");
          final int _cursorIndexOfStoreAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "storeAddress");
          final int _cursorIndexOfDrugLicenseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "drugLicenseNumber");
          final int _cursorIndexOfGstin = CursorUtil.getColumnIndexOrThrow(_cursor, "gstin");
          final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
          final int _cursorIndexOfDefaultLowStockThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLowStockThreshold");
          final int _cursorIndexOfExpiryAlertWindowDays = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryAlertWindowDays");
          final int _cursorIndexOfTursoSyncUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tursoSyncUrl");
          final int _cursorIndexOfTursoAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "tursoAuthToken");
          final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
          final int _cursorIndexOfLoggedInUser = CursorUtil.getColumnIndexOrThrow(_cursor, "loggedInUser");
          final int _cursorIndexOfLastLoggedInUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoggedInUsername");
          final int _cursorIndexOfLoggedInUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "loggedInUserRole");
          final int _cursorIndexOfLastLoginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTimestamp");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final StoreSettingsEntity _result;
          // moveToFirst returns false on an empty result, which sends the code to the null branch.
          // Only the first row is read, which is all that LIMIT 1 can return.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStoreName;
            _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
            final String _tmpOwnerName;
            _tmpOwnerName = _cursor.getString(_cursorIndexOfOwnerName);
            final String _tmpStorePhone;
            _tmpStorePhone = _cursor.getString(_cursorIndexOfStorePhone);
            final String _tmpStoreAddress;
            _tmpStoreAddress = _cursor.getString(_cursorIndexOfStoreAddress);
            final String _tmpDrugLicenseNumber;
            _tmpDrugLicenseNumber = _cursor.getString(_cursorIndexOfDrugLicenseNumber);
            final String _tmpGstin;
            _tmpGstin = _cursor.getString(_cursorIndexOfGstin);
            final String _tmpCurrencySymbol;
            _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
            final int _tmpDefaultLowStockThreshold;
            _tmpDefaultLowStockThreshold = _cursor.getInt(_cursorIndexOfDefaultLowStockThreshold);
            final int _tmpExpiryAlertWindowDays;
            _tmpExpiryAlertWindowDays = _cursor.getInt(_cursorIndexOfExpiryAlertWindowDays);
            final String _tmpTursoSyncUrl;
            _tmpTursoSyncUrl = _cursor.getString(_cursorIndexOfTursoSyncUrl);
            final String _tmpTursoAuthToken;
            _tmpTursoAuthToken = _cursor.getString(_cursorIndexOfTursoAuthToken);
            final boolean _tmpIsLoggedIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLoggedIn);
            // Any nonzero integer counts as logged in. For example, a stored 1 gives true and 0
            // gives false.
            _tmpIsLoggedIn = _tmp != 0;
            final String _tmpLoggedInUser;
            _tmpLoggedInUser = _cursor.getString(_cursorIndexOfLoggedInUser);
            final String _tmpLastLoggedInUsername;
            _tmpLastLoggedInUsername = _cursor.getString(_cursorIndexOfLastLoggedInUsername);
            final String _tmpLoggedInUserRole;
            _tmpLoggedInUserRole = _cursor.getString(_cursorIndexOfLoggedInUserRole);
            final long _tmpLastLoginTimestamp;
            _tmpLastLoginTimestamp = _cursor.getLong(_cursorIndexOfLastLoginTimestamp);
            final long _tmpLastSyncedAt;
            _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            // The argument order must match the entity constructor's parameter order. A swap
            // between two parameters of the same type, such as two Strings, would still compile
            // but would silently swap their values.
            _result = new StoreSettingsEntity(_tmpId,_tmpStoreName,_tmpOwnerName,_tmpStorePhone,_tmpStoreAddress,_tmpDrugLicenseNumber,_tmpGstin,_tmpCurrencySymbol,_tmpDefaultLowStockThreshold,_tmpExpiryAlertWindowDays,_tmpTursoSyncUrl,_tmpTursoAuthToken,_tmpIsLoggedIn,_tmpLoggedInUser,_tmpLastLoggedInUsername,_tmpLoggedInUserRole,_tmpLastLoginTimestamp,_tmpLastSyncedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on each re-run of the flow, so it cannot be released after one
      // query. It is freed only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getSettings(final Continuation<? super StoreSettingsEntity> $completion) {
    // This is the same single-row query as the flow uses, but it is run once on demand instead of
    // being watched.
    final String _sql = "SELECT * FROM store_settings WHERE id = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets Room cancel the running query if the calling coroutine is cancelled before
    // the read completes.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs the read outside a transaction. The coroutine suspends until the mapped
    // entity, or null, is returned.
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<StoreSettingsEntity>() {
      @Override
      @Nullable
      public StoreSettingsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfStoreName = CursorUtil.getColumnIndexOrThrow(_cursor, "storeName");
          final int _cursorIndexOfOwnerName = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerName");
          final int _cursorIndexOfStorePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "storePhone");
          final int _cursorIndexOfStoreAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "storeAddress");
          final int _cursorIndexOfDrugLicenseNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "drugLicenseNumber");
          final int _cursorIndexOfGstin = CursorUtil.getColumnIndexOrThrow(_cursor, "gstin");
          final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
          final int _cursorIndexOfDefaultLowStockThreshold = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultLowStockThreshold");
          final int _cursorIndexOfExpiryAlertWindowDays = CursorUtil.getColumnIndexOrThrow(_cursor, "expiryAlertWindowDays");
          final int _cursorIndexOfTursoSyncUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "tursoSyncUrl");
          final int _cursorIndexOfTursoAuthToken = CursorUtil.getColumnIndexOrThrow(_cursor, "tursoAuthToken");
          final int _cursorIndexOfIsLoggedIn = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoggedIn");
          final int _cursorIndexOfLoggedInUser = CursorUtil.getColumnIndexOrThrow(_cursor, "loggedInUser");
          final int _cursorIndexOfLastLoggedInUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoggedInUsername");
          final int _cursorIndexOfLoggedInUserRole = CursorUtil.getColumnIndexOrThrow(_cursor, "loggedInUserRole");
          final int _cursorIndexOfLastLoginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTimestamp");
          final int _cursorIndexOfLastSyncedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt");
          final StoreSettingsEntity _result;
          // An empty table, or one without a row for id 1, leads to the null branch, so callers
          // must handle a null result.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpStoreName;
            _tmpStoreName = _cursor.getString(_cursorIndexOfStoreName);
            final String _tmpOwnerName;
            _tmpOwnerName = _cursor.getString(_cursorIndexOfOwnerName);
            final String _tmpStorePhone;
            _tmpStorePhone = _cursor.getString(_cursorIndexOfStorePhone);
            final String _tmpStoreAddress;
            _tmpStoreAddress = _cursor.getString(_cursorIndexOfStoreAddress);
            final String _tmpDrugLicenseNumber;
            _tmpDrugLicenseNumber = _cursor.getString(_cursorIndexOfDrugLicenseNumber);
            final String _tmpGstin;
            _tmpGstin = _cursor.getString(_cursorIndexOfGstin);
            final String _tmpCurrencySymbol;
            _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
            final int _tmpDefaultLowStockThreshold;
            _tmpDefaultLowStockThreshold = _cursor.getInt(_cursorIndexOfDefaultLowStockThreshold);
            final int _tmpExpiryAlertWindowDays;
            _tmpExpiryAlertWindowDays = _cursor.getInt(_cursorIndexOfExpiryAlertWindowDays);
            final String _tmpTursoSyncUrl;
            _tmpTursoSyncUrl = _cursor.getString(_cursorIndexOfTursoSyncUrl);
            final String _tmpTursoAuthToken;
            _tmpTursoAuthToken = _cursor.getString(_cursorIndexOfTursoAuthToken);
            final boolean _tmpIsLoggedIn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLoggedIn);
            _tmpIsLoggedIn = _tmp != 0;
            final String _tmpLoggedInUser;
            _tmpLoggedInUser = _cursor.getString(_cursorIndexOfLoggedInUser);
            final String _tmpLastLoggedInUsername;
            _tmpLastLoggedInUsername = _cursor.getString(_cursorIndexOfLastLoggedInUsername);
            final String _tmpLoggedInUserRole;
            _tmpLoggedInUserRole = _cursor.getString(_cursorIndexOfLoggedInUserRole);
            final long _tmpLastLoginTimestamp;
            _tmpLastLoginTimestamp = _cursor.getLong(_cursorIndexOfLastLoginTimestamp);
            final long _tmpLastSyncedAt;
            _tmpLastSyncedAt = _cursor.getLong(_cursorIndexOfLastSyncedAt);
            _result = new StoreSettingsEntity(_tmpId,_tmpStoreName,_tmpOwnerName,_tmpStorePhone,_tmpStoreAddress,_tmpDrugLicenseNumber,_tmpGstin,_tmpCurrencySymbol,_tmpDefaultLowStockThreshold,_tmpExpiryAlertWindowDays,_tmpTursoSyncUrl,_tmpTursoAuthToken,_tmpIsLoggedIn,_tmpLoggedInUser,_tmpLastLoggedInUsername,_tmpLoggedInUserRole,_tmpLastLoginTimestamp,_tmpLastSyncedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released in finally, so they are cleaned up on
          // both a normal return and an exception.
          _cursor.close();
          // Unlike the flow, this statement serves a single query. It is therefore released right
          // away instead of when the callable is finalized.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Tells Room which type converters this DAO depends on. The mapped columns hold only ints,
  // longs, strings and a 0 or 1 flag.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // An empty list means this DAO needs no custom converter classes to read or write its columns.
    return Collections.emptyList();
  }
}
