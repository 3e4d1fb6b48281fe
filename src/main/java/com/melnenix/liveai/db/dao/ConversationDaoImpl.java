/*
 * Stores conversation rows in the SQLite `conversations` table through Room. It offers coroutine
 * writes and lookups plus a live list. The constructor prepares one insertion adapter and three
 * reusable statements on the same database. Each write method acquires its statement, binds the
 * arguments, runs it inside a transaction and then releases it. Both reads build a Conversation
 * from the same six columns, in the order the insert binds them. getAllConversations returns a
 * Flow that reruns its query when Room reports writes to `conversations`, newest timestamp first.
 */
package com.melnenix.liveai.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import db.entity.Conversation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ConversationDaoImpl implements ConversationDao {
  /**
   * Every statement, query and transaction in this class runs against this one database.
   */
  private final RoomDatabase __db;

  /**
   * The adapter uses INSERT OR REPLACE, so inserting an id that already exists replaces the whole
   * row with the passed values, unreadCount and chatLocalBg included, rather than failing.
   */
  private final EntityInsertionAdapter<Conversation> __insertionAdapterOfConversation;

  /**
   * acquire hands out the cached compiled statement when it is free and a new one otherwise, so
   * each method must release what it acquired.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllConversations;

  public ConversationDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here must match the bind indexes 1 to 6 below, so a new Conversation
        // field needs both places changed.
        return "INSERT OR REPLACE INTO `conversations` (`id`,`title`,`lastMessage`,`timestamp`,`unreadCount`,`chatLocalBg`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final Conversation entity) {
        // A null string is bound with bindNull rather than passed to bindString, and the column
        // then stores SQL NULL.
        if (entity.getIdAlias() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdAlias());
        }
        if (entity.getTitleAlias() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitleAlias());
        }
        if (entity.getLastMessageAlias() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastMessageAlias());
        }
        // Timestamp and unread count are bound with no null branch, unlike the four string
        // columns.
        statement.bindLong(4, entity.getTimestampAlias());
        statement.bindLong(5, entity.getUnreadCountAlias());
        if (entity.getChatLocalBgAlias() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getChatLocalBgAlias());
        }
      }
    };
    this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only lastMessage and timestamp change. If no row has the id, nothing is updated and no
        // row is created.
        return "UPDATE conversations SET lastMessage = ?, timestamp = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // An id that matches no row deletes nothing and raises no error.
        return "DELETE FROM conversations WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteAllConversations = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row but keeps the table itself.
        return "DELETE FROM conversations";
      }
    };
  }

  @Override
  public Object insertConversation(final Conversation conversation,
      final Continuation<? super Unit> continuation) {
    // The true flag runs the callable as a transaction on Room's transaction executor, and the
    // caller's coroutine suspends until it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfConversation.insert(conversation);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateLastMessage(final String id, final String lastMessage, final long timestamp,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The arguments are bound before the transaction starts, in the placeholder order of the
        // UPDATE text: 1 is lastMessage, 2 is timestamp and 3 is id.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMessage.acquire();
        if (lastMessage == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, lastMessage);
        }
        _stmt.bindLong(2, timestamp);
        if (id == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, id);
        }
        // The outer finally releases the statement even when the update or the transaction throws,
        // so later calls can reuse it.
        try {
          __db.beginTransaction();
          try {
            // The count of affected rows is discarded, so callers cannot tell whether the id
            // existed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLastMessage.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteConversation(final String id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
        // A null id binds NULL, and in SQL `id = NULL` is never true, so no row is deleted.
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteConversation.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllConversations(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // There are no arguments to bind. The statement is still acquired and released like the
        // others.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllConversations.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllConversations.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getConversationById(final String id,
      final Continuation<? super Conversation> continuation) {
    // The query is taken from Room's pool with one argument slot and released in the finally after
    // the cursor closes, so it serves a single call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations WHERE id = ?", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The signal lets the running query be cancelled when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction, so this read does not wait for the transaction
    // executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Conversation>() {
      @Override
      @Nullable
      public Conversation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because SELECT * fixes no order in this code. A missing
          // column makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfChatLocalBg = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLocalBg");
          final Conversation _result;
          // Only the first row is read, and an empty result returns null rather than throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpIdAlias;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpIdAlias = null;
            } else {
              _tmpIdAlias = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTitleAlias;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitleAlias = null;
            } else {
              _tmpTitleAlias = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpLastMessageAlias;
            if (_cursor.isNull(_cursorIndexOfLastMessage)) {
              _tmpLastMessageAlias = null;
            } else {
              _tmpLastMessageAlias = _cursor.getString(_cursorIndexOfLastMessage);
            }
            final long _tmpTimestampAlias;
            // Timestamp and unread count are read with no isNull check, unlike the string columns.
            _tmpTimestampAlias = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpUnreadCountAlias;
            _tmpUnreadCountAlias = _cursor.getInt(_cursorIndexOfUnreadCount);
            final String _tmpChatLocalBgAlias;
            if (_cursor.isNull(_cursorIndexOfChatLocalBg)) {
              _tmpChatLocalBgAlias = null;
            } else {
              _tmpChatLocalBgAlias = _cursor.getString(_cursorIndexOfChatLocalBg);
            }
            // The constructor arguments follow the column order id, title, lastMessage, timestamp,
            // unreadCount, chatLocalBg.
            _result = new Conversation(_tmpIdAlias,_tmpTitleAlias,_tmpLastMessageAlias,_tmpTimestampAlias,_tmpUnreadCountAlias,_tmpChatLocalBgAlias);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<Conversation>> getAllConversations() {
    // The explicit aliases fix the column positions at 0 to 5, which is why the loop below reads
    // by index instead of looking up names.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `conversations`.`id` AS `id`, `conversations`.`title` AS `title`, `conversations`.`lastMessage` AS `lastMessage`, `conversations`.`timestamp` AS `timestamp`, `conversations`.`unreadCount` AS `unreadCount`, `conversations`.`chatLocalBg` AS `chatLocalBg` FROM conversations ORDER BY timestamp DESC", 0);
    // The table array tells Room's invalidation tracker to rerun the callable after any write to
    // `conversations`, and each rerun emits a fresh list.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"conversations"}, new Callable<List<Conversation>>() {
      @Override
      @NonNull
      public List<Conversation> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from the row count, so an empty table yields an empty list, never
          // null.
          final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
          // Rows arrive in ORDER BY timestamp DESC order. For example, stored timestamps 300, 100
          // and 200 come out as 300, 200, 100.
          while (_cursor.moveToNext()) {
            final Conversation _item;
            final String _tmpIdAlias;
            if (_cursor.isNull(0)) {
              _tmpIdAlias = null;
            } else {
              _tmpIdAlias = _cursor.getString(0);
            }
            final String _tmpTitleAlias;
            if (_cursor.isNull(1)) {
              _tmpTitleAlias = null;
            } else {
              _tmpTitleAlias = _cursor.getString(1);
            }
            final String _tmpLastMessageAlias;
            if (_cursor.isNull(2)) {
              _tmpLastMessageAlias = null;
            } else {
              _tmpLastMessageAlias = _cursor.getString(2);
            }
            final long _tmpTimestampAlias;
            _tmpTimestampAlias = _cursor.getLong(3);
            final int _tmpUnreadCountAlias;
            _tmpUnreadCountAlias = _cursor.getInt(4);
            final String _tmpChatLocalBgAlias;
            if (_cursor.isNull(5)) {
              _tmpChatLocalBgAlias = null;
            } else {
              _tmpChatLocalBgAlias = _cursor.getString(5);
            }
            _item = new Conversation(_tmpIdAlias,_tmpTitleAlias,_tmpLastMessageAlias,_tmpTimestampAlias,_tmpUnreadCountAlias,_tmpChatLocalBgAlias);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because every rerun of the flow reuses the same
          // statement.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled statement goes back to Room only when this callable is finalized, after the
        // flow no longer holds it.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty: this DAO needs no type converters.
    return Collections.emptyList();
  }
}
