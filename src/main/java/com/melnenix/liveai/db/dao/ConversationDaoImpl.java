package com.melnenix.liveai.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import ef.r2_2;

import db.entity.Conversation;

import f.p0_2;
import f.r0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import l5.a_2;
import l5.b_2;

import o5.k_2;

/**
 * DAO over the conversations table. Writes go through CoroutinesRoom.execute with the transaction
 * flag set, while reads and the list Flow clear it. Statement parameter indexes are 1-based and
 * must follow the order of the ? marks.
 */
public final class ConversationDaoImpl implements ConversationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Conversation> __insertionAdapterOfConversation;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllConversations;

  public ConversationDaoImpl(@p0_2 final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
      @Override
      @p0_2
      public String e() {
        // OR REPLACE makes insert an upsert. A row that clashes on a unique key is replaced whole,
        // so every column, including unreadCount and chatLocalBg, takes the entity's value.
        return "INSERT OR REPLACE INTO `conversations` (`id`,`title`,`lastMessage`,`timestamp`,`unreadCount`,`chatLocalBg`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(@p0_2 final k_2 statement, @p0_2 final Conversation entity) {
        // Each nullable text field takes a separate branch when null. Positions 1 to 6 must match
        // the column list in the INSERT above.
        if (entity.getIdAlias() == null) {
          statement.r1(1);
        } else {
          statement.K0(1, entity.getIdAlias());
        }
        if (entity.getTitleAlias() == null) {
          statement.r1(2);
        } else {
          statement.K0(2, entity.getTitleAlias());
        }
        if (entity.getLastMessageAlias() == null) {
          statement.r1(3);
        } else {
          statement.K0(3, entity.getLastMessageAlias());
        }
        // Timestamp and unread count are primitives, so they are bound directly with no null
        // branch.
        statement.X0(4, entity.getTimestampAlias());
        statement.X0(5, entity.getUnreadCountAlias());
        if (entity.getChatLocalBgAlias() == null) {
          statement.r1(6);
        } else {
          statement.K0(6, entity.getChatLocalBgAlias());
        }
      }
    };
    this.__preparedStmtOfUpdateLastMessage = new SharedSQLiteStatement(__db) {
      @Override
      @p0_2
      public String e() {
        // Only lastMessage and timestamp change; title, unreadCount and chatLocalBg keep their
        // stored values. An id with no row changes nothing.
        return "UPDATE conversations SET lastMessage = ?, timestamp = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      @p0_2
      public String e() {
        return "DELETE FROM conversations WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteAllConversations = new SharedSQLiteStatement(__db) {
      @Override
      @p0_2
      public String e() {
        // No WHERE clause, so every row is removed, and collectors of getAllConversations then
        // receive an empty list.
        return "DELETE FROM conversations";
      }
    };
  }

  @Override
  public Object insert(final Conversation conversation,
      final Continuation<? super r2_2> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<r2_2>() {
      @Override
      @p0_2
      public r2_2 call() throws Exception {
        // The call after the write is reached only when the write did not throw. The finally block
        // runs on success and failure alike.
        __db.e();
        try {
          __insertionAdapterOfConversation.k(conversation);
          __db.Q();
          return r2_2.a;
        } finally {
          __db.k();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateLastMessage(final String id, final String lastMessage, final long timestamp,
      final Continuation<? super r2_2> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<r2_2>() {
      @Override
      @p0_2
      public r2_2 call() throws Exception {
        final k_2 _stmt = __preparedStmtOfUpdateLastMessage.b();
        if (lastMessage == null) {
          _stmt.r1(1);
        } else {
          _stmt.K0(1, lastMessage);
        }
        _stmt.X0(2, timestamp);
        if (id == null) {
          _stmt.r1(3);
        } else {
          _stmt.K0(3, id);
        }
        // The outer finally hands the shared statement back with release() even when the write
        // throws, so later calls can reuse it.
        try {
          __db.e();
          try {
            _stmt.w();
            __db.Q();
            return r2_2.a;
          } finally {
            __db.k();
          }
        } finally {
          __preparedStmtOfUpdateLastMessage.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteConversation(final String id, final Continuation<? super r2_2> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<r2_2>() {
      @Override
      @p0_2
      public r2_2 call() throws Exception {
        final k_2 _stmt = __preparedStmtOfDeleteConversation.b();
        if (id == null) {
          _stmt.r1(1);
        } else {
          _stmt.K0(1, id);
        }
        try {
          __db.e();
          try {
            _stmt.w();
            __db.Q();
            return r2_2.a;
          } finally {
            __db.k();
          }
        } finally {
          __preparedStmtOfDeleteConversation.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllConversations(final Continuation<? super r2_2> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<r2_2>() {
      @Override
      @p0_2
      public r2_2 call() throws Exception {
        final k_2 _stmt = __preparedStmtOfDeleteAllConversations.b();
        try {
          __db.e();
          try {
            _stmt.w();
            __db.Q();
            return r2_2.a;
          } finally {
            __db.k();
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
    // The argument count 1 must equal the number of ? marks in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM conversations WHERE id = ?", 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.r1(_argIndex);
    } else {
      _statement.K0(_argIndex, id);
    }
    final CancellationSignal _cancellationSignal = b_2.a();
    // This is a read with the transaction flag cleared. The cancellation signal lets a cancelled
    // coroutine stop the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Conversation>() {
      @Override
      @r0_2
      public Conversation call() throws Exception {
        final Cursor _cursor = b_2.f(__db, _statement, false, null);
        try {
          // Columns are looked up by name because SELECT * follows the table's own column order.
          final int _cursorIndexOfId = a_2.e(_cursor, "id");
          final int _cursorIndexOfTitle = a_2.e(_cursor, "title");
          final int _cursorIndexOfLastMessage = a_2.e(_cursor, "lastMessage");
          final int _cursorIndexOfTimestamp = a_2.e(_cursor, "timestamp");
          final int _cursorIndexOfUnreadCount = a_2.e(_cursor, "unreadCount");
          final int _cursorIndexOfChatLocalBg = a_2.e(_cursor, "chatLocalBg");
          final Conversation _result;
          // Only the first row is used. When no row matches, the result is null, so callers must
          // handle null.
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
            _tmpTimestampAlias = _cursor.getLong(_cursorIndexOfTimestamp);
            final int _tmpUnreadCountAlias;
            _tmpUnreadCountAlias = _cursor.getInt(_cursorIndexOfUnreadCount);
            final String _tmpChatLocalBgAlias;
            if (_cursor.isNull(_cursorIndexOfChatLocalBg)) {
              _tmpChatLocalBgAlias = null;
            } else {
              _tmpChatLocalBgAlias = _cursor.getString(_cursorIndexOfChatLocalBg);
            }
            _result = new Conversation(_tmpIdAlias,_tmpTitleAlias,_tmpLastMessageAlias,_tmpTimestampAlias,_tmpUnreadCountAlias,_tmpChatLocalBgAlias);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when mapping throws.
          _cursor.close();
          _statement.A();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<Conversation>> getAllConversations() {
    // Columns are listed in a fixed order so the mapping below can read positions 0 to 5.
    // Reordering this list means changing those indexes. Rows come newest timestamp first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `conversations`.`id` AS `id`, `conversations`.`title` AS `title`, `conversations`.`lastMessage` AS `lastMessage`, `conversations`.`timestamp` AS `timestamp`, `conversations`.`unreadCount` AS `unreadCount`, `conversations`.`chatLocalBg` AS `chatLocalBg` FROM conversations ORDER BY timestamp DESC", 0);
    // The query re-runs and emits a fresh list whenever the conversations table changes, so the
    // statement outlives any single call.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"conversations"}, new Callable<List<Conversation>>() {
      @Override
      @p0_2
      public List<Conversation> call() throws Exception {
        final Cursor _cursor = b_2.f(__db, _statement, false, null);
        try {
          // Capacity comes from the row count. An empty table yields an empty list, never null.
          final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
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
          _cursor.close();
        }
      }

      // The statement is reused by every emission, so it is only let go when the callable itself
      // is collected.
      @Override
      public void finalize() {
        _statement.A();
      }
    });
  }

  @p0_2
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
