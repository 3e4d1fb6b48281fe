/*
 * Stores, changes, deletes and reads chat message rows in the chat_messages SQLite table through
 * Room, mapping each ChatMessage to sixteen columns and back. Ten of the write methods hand a
 * callable to CoroutinesRoom.execute and open their own transaction inside it;
 * insertMessagesInTransaction instead wraps the interface's default body in withTransaction.
 * Fixed-SQL writes reuse shared statements that are acquired, bound, executed and then released,
 * in that order. Single-result reads bind a pooled RoomSQLiteQuery up front and release it after
 * the cursor closes, while the three list queries return Flows that re-run whenever chat_messages
 * changes. The type and status enums are stored as their constant names by four switch helpers,
 * and messageManager passes through one shared converter instance.
 */
package com.melnenix.liveai.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.melnenix.liveai.db.converters.MessageManager;
import com.melnenix.liveai.db.converters.MessageManagerConverter;

import com.melnenix.liveai.db.entity.ChatMessage;

import com.melnenix.liveai.db.entity.MessageStatus;
import com.melnenix.liveai.db.entity.MessageType;

import kotlin.Unit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements ChatMessageDao over one RoomDatabase. Every adapter and shared statement is built
 * once in the constructor and then reused by the matching method for as long as this instance
 * lives.
 */
public final class ChatMessageDaoImpl implements ChatMessageDao {
  /**
   * The one database behind every statement, query and transaction in this class. The write
   * methods call beginTransaction and endTransaction on it directly around each statement.
   */
  public final RoomDatabase __db;

  /**
   * Serves both insertMessage and insertMessages. A single insert and a list insert both go
   * through this adapter, so they share one compiled INSERT OR REPLACE statement and one bind
   * routine.
   */
  public final EntityInsertionAdapter<ChatMessage> __insertionAdapterOfChatMessage;

  /**
   * Used only by updateMessage. handle(entity) binds the row through the bind override below and
   * runs the UPDATE keyed on id.
   */
  public final EntityDeletionOrUpdateAdapter<ChatMessage> __updateAdapterOfChatMessage;

  /**
   * Turns the messageManager field into the text stored in its column and back again. This one
   * instance serves the two bind routines and all three row readers in this class.
   */
  public final MessageManagerConverter converter = new MessageManagerConverter();

  /**
   * Shared prepared statements, one for each fixed-SQL write. The owning method acquires its
   * statement, binds it, runs it, and releases it in a finally block, so the next call can take
   * the same compiled statement.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByConversation;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAllMessages;

  public final SharedSQLiteStatement __preparedStmtOfDeleteConversationMessage;

  /**
   * Backs deleteMessagesAfter. The SQL given in the constructor compares each row against the
   * timestamp of an anchor message.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesAfter;

  public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesFromAnchor;

  /**
   * The only shared statement that writes instead of deleting. It sets status alone and leaves the
   * other fifteen columns of the row as they are.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateMessageStatus;

  /**
   * Wires every adapter and shared statement to the same database. Each anonymous class supplies
   * its SQL only through createQuery, so the constructor itself runs no SQL.
   */
  public ChatMessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMessage = new EntityInsertionAdapter<ChatMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means an insert whose id matches a stored row deletes that row and writes the
        // new one. Re-inserting a message therefore overwrites all sixteen columns instead of
        // failing. The column order in this list fixes bind indices 1 to 16 below.
        return "INSERT OR REPLACE INTO `chat_messages` (`id`,`conversationId`,`type`,`content`,`contentExt`,`timestamp`,`messageManager`,`messageCustomExtension`,`status`,`hasMore`,`cachedPage`,`msgId`,`role`,`createUserId`,`serviceMsgType`,`source`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ChatMessage entity) {
        // Each nullable string field binds SQL NULL when it is null and its text otherwise. The
        // index must stay equal to the column's position in the INSERT list.
        if (entity.getIdAlias() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdAlias());
        }
        if (entity.getConversationIdAlias() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getConversationIdAlias());
        }
        // type has no null branch. The enum is written as its constant name, so MessageType.IMAGE
        // is stored as the text IMAGE, which __MessageType_stringToEnum turns back into the
        // constant on read.
        statement.bindString(3, __MessageType_enumToString(entity.getType()));
        if (entity.getContentAlias() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getContentAlias());
        }
        if (entity.getContentExtAlias() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getContentExtAlias());
        }
        // The timestamp is the sort key of every list query and the boundary of both range
        // deletes. SQL leaves the order of rows with equal timestamps undefined among themselves.
        statement.bindLong(6, entity.getTimestamp());
        // The converter decides the stored text. A null result is stored as NULL, and on read a
        // NULL column is handed to toMessageManager as null.
        final String _tmp = converter.fromMessageManager(entity.getMessageManager());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        if (entity.getMessageCustomExtension() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getMessageCustomExtension());
        }
        // status is stored by constant name in the same way as type. The same column is
        // overwritten on its own by updateMessageStatus.
        statement.bindString(9, __MessageStatus_enumToString(entity.getStatus()));
        // SQLite has no boolean type, so hasMore is stored as 1 or 0. The readers treat any
        // non-zero number as true.
        final int _tmp_1 = entity.getHasMoreAlias() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        // cachedPage is an int widened to long for binding. It comes back through getInt, so the
        // value round-trips unchanged.
        statement.bindLong(11, entity.getCachedPageAlias());
        // msgId may be null here. getMessageByMsgId can never find a row whose msgId is NULL,
        // because msgId = NULL is never true in SQL.
        if (entity.getMsgId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getMsgId());
        }
        if (entity.getRole() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getRole());
        }
        if (entity.getCreateUserIdAlias() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCreateUserIdAlias());
        }
        if (entity.getServiceMsgType() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getServiceMsgType());
        }
        if (entity.getSource() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSource());
        }
      }
    };
    // Backs updateMessage. With UPDATE OR ABORT, a constraint conflict aborts the statement and
    // throws, and the caller's transaction then ends without being marked successful.
    this.__updateAdapterOfChatMessage = new EntityDeletionOrUpdateAdapter<ChatMessage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on the primary key; an id with no stored row changes nothing.
        return "UPDATE OR ABORT `chat_messages` SET `id` = ?,`conversationId` = ?,`type` = ?,`content` = ?,`contentExt` = ?,`timestamp` = ?,`messageManager` = ?,`messageCustomExtension` = ?,`status` = ?,`hasMore` = ?,`cachedPage` = ?,`msgId` = ?,`role` = ?,`createUserId` = ?,`serviceMsgType` = ?,`source` = ? WHERE `id` = ?";
      }

      // Indices 1 to 16 as in the insert above, 17 is the id of the WHERE clause. Only the two
      // nullable columns need a null branch.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final ChatMessage entity) {
        statement.bindString(1, entity.getIdAlias());
        statement.bindString(2, entity.getConversationIdAlias());
        statement.bindString(3, __MessageType_enumToString(entity.getType()));
        statement.bindString(4, entity.getContentAlias());
        statement.bindString(5, entity.getContentExtAlias());
        statement.bindLong(6, entity.getTimestamp());
        final String _tmp = converter.fromMessageManager(entity.getMessageManager());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, _tmp);
        }
        if (entity.getMessageCustomExtension() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getMessageCustomExtension());
        }
        statement.bindString(9, __MessageStatus_enumToString(entity.getStatus()));
        statement.bindLong(10, entity.getHasMoreAlias() ? 1 : 0);
        statement.bindLong(11, entity.getCachedPageAlias());
        statement.bindString(12, entity.getMsgId());
        statement.bindString(13, entity.getRole());
        statement.bindString(14, entity.getCreateUserIdAlias());
        statement.bindString(15, entity.getServiceMsgType());
        statement.bindString(16, entity.getSource());
        // The WHERE id is the same value bound to column 1, so the statement rewrites a row in
        // place and never moves it to another id.
        statement.bindString(17, entity.getIdAlias());
      }
    };
    // Deletes one row by id in any conversation. A null id binds NULL, and since id = NULL is
    // never true in SQL, nothing is deleted.
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE id = ?";
        return _query;
      }
    };
    // Removes every message of one conversation. deleteMessagesByConversation does not return how
    // many rows went.
    this.__preparedStmtOfDeleteMessagesByConversation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages WHERE conversationId = ?";
        return _query;
      }
    };
    // Empties the whole table; there is no WHERE clause.
    this.__preparedStmtOfDeleteAllMessages = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM chat_messages";
        return _query;
      }
    };
    // Deletes a message only when both the conversation and the id match. The row count is
    // returned, so a caller can tell 1 (deleted) from 0 (no such id in that conversation).
    this.__preparedStmtOfDeleteConversationMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "\n"
                + "        DELETE FROM chat_messages \n"
                + "        WHERE conversationId = ? \n"
                + "        AND id = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessagesAfter = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The anchor timestamp is looked up by id alone, across all conversations. Only rows of
        // the given conversation with a strictly later timestamp are then deleted, so the anchor
        // and any row sharing its timestamp stay. With timestamps 100, 200 (anchor), 200, 300 this
        // deletes one row, the one at 300. An unknown id makes the subquery NULL, the comparison
        // is never true, and nothing is deleted.
        final String _query = "\n"
                + "        DELETE FROM chat_messages \n"
                + "        WHERE conversationId = ? \n"
                + "        AND timestamp > (SELECT timestamp FROM chat_messages WHERE id = ? LIMIT 1)\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessagesFromAnchor = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The >= is the only difference from the statement above, and it takes in the anchor's own
        // timestamp. With 100, 200 (anchor), 200, 300 it deletes three rows and keeps 100. Because
        // the subquery ignores conversationId, a message from another conversation can still serve
        // as the anchor.
        final String _query = "\n"
                + "        DELETE FROM chat_messages \n"
                + "        WHERE conversationId = ? \n"
                + "        AND timestamp >= (SELECT timestamp FROM chat_messages WHERE id = ? LIMIT 1)\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets status on the row matched by id, whatever its conversation. A null id matches
        // nothing.
        final String _query = "UPDATE chat_messages SET status = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Suspends until the callable finishes under Room's coroutine support. Because
   * setTransactionSuccessful comes after the insert, an exception skips it and endTransaction
   * rolls the insert back.
   */
  @Override
  public Object insertMessage(final ChatMessage message,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert(entity) acquires the shared statement, binds it through bind(), and releases it
          // on its own, so no acquire and release pair is needed here.
          __insertionAdapterOfChatMessage.insert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The whole list goes in under one transaction, so a failure on any element also discards the
   * rows already inserted by this call. An empty list commits a transaction that changes nothing.
   * Duplicate ids within the list follow OR REPLACE, so the later element is the one kept.
   */
  @Override
  public Object insertMessages(final List<ChatMessage> messages,
      final Continuation<Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChatMessage.insert(messages);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateMessage(final ChatMessage message,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, and this method discards it. An id with no
          // stored row completes without error and leaves the table unchanged.
          __updateAdapterOfChatMessage.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns Unit, so callers cannot see whether a row existed. deleteConversationMessage is the
   * variant that reports the count.
   */
  @Override
  public Object deleteMessage(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement. It must be given back with release,
        // which the outer finally does after the transaction has ended, whether the delete commits
        // or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
        if (id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, id);
        }
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete runs the DELETE and reports the affected rows; that number is
            // dropped here.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Removes a whole conversation in one statement and one transaction. A null conversationId binds
   * NULL and deletes nothing.
   */
  @Override
  public Object deleteMessagesByConversation(final String conversationId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesByConversation.acquire();
        if (conversationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, conversationId);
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
          __preparedStmtOfDeleteMessagesByConversation.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Nothing is bound, so the acquired statement runs as it is. Once it commits, active collectors
   * of the three Flow methods receive empty lists, because those Flows re-query on any change to
   * chat_messages.
   */
  @Override
  public Object deleteAllMessages(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessages.acquire();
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
          __preparedStmtOfDeleteAllMessages.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns the executeUpdateDelete count boxed as an Integer. It is 1 when the id exists in that
   * conversation and 0 otherwise, including when either argument is null.
   */
  @Override
  public Object deleteConversationMessage(final String conversationId, final String id,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Index 1 feeds the conversationId condition and index 2 feeds the id condition, following
        // the order of the placeholders in the SQL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversationMessage.acquire();
        if (conversationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, conversationId);
        }
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteConversationMessage.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Binds conversationId to the outer WHERE and id to the anchor subquery, in that order. The
   * returned count is the number of later messages removed, which is 1 in the 100, 200, 200, 300
   * trace on the statement's SQL.
   */
  @Override
  public Object deleteMessagesAfter(final String conversationId, final String id,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesAfter.acquire();
        if (conversationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, conversationId);
        }
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMessagesAfter.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Binds the same way as deleteMessagesAfter. The count includes the anchor itself when it
   * belongs to the given conversation, giving 3 for timestamps 100, 200 (anchor), 200, 300.
   */
  @Override
  public Object deleteMessagesFromAnchor(final String conversationId, final String id,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesFromAnchor.acquire();
        if (conversationId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, conversationId);
        }
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteMessagesFromAnchor.release(_stmt);
        }
      }
    }, $completion);
  }

  // Runs the interface's default implementation inside a database transaction.
  @Override
  public Object insertMessagesInTransaction(final List<ChatMessage> messages,
      final Continuation<? super Unit> $completion) {
    // Passes this instance to the default body, so any DAO methods that body calls run inside the
    // outer transaction. Their own begin and end calls nest within it, and their writes commit or
    // roll back as one.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> ChatMessageDao.DefaultImpls.insertMessagesInTransaction(ChatMessageDaoImpl.this, messages, __cont), $completion);
  }

  /**
   * Changes only the status column, leaving the rest of the row untouched. This avoids the
   * read-modify-write cycle that updateMessage would need for the same change.
   */
  @Override
  public Object updateMessageStatus(final String id, final MessageStatus status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageStatus.acquire();
        // status has no null branch. A null status throws NullPointerException at the switch in
        // __MessageStatus_enumToString before anything is executed.
        _stmt.bindString(1, __MessageStatus_enumToString(status));
        if (id == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, id);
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
          __preparedStmtOfUpdateMessageStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns the message with this id in this conversation, or null when no row matches both.
   * Binding happens on the calling thread, and the query then runs outside a transaction (the
   * false argument).
   */
  @Override
  public Object getMessageById(final String conversationId, final String id,
      final Continuation<? super ChatMessage> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM chat_messages \n"
            + "        WHERE conversationId = ? \n"
            + "        AND id = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    // Takes a pooled query object sized for two arguments. It must be released once, which the
    // finally in call() does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The signal is handed to CoroutinesRoom, so cancelling the calling coroutine can abort the
    // running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChatMessage>() {
      @Override
      @Nullable
      public ChatMessage call() throws Exception {
        // Passes false and null, so the cursor is read directly and gets no cancellation signal of
        // its own.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query, so the mapping below does not depend on
          // the table's physical column order. A column missing from the result throws here,
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentExt = CursorUtil.getColumnIndexOrThrow(_cursor, "contentExt");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessageManager = CursorUtil.getColumnIndexOrThrow(_cursor, "messageManager");
          final int _cursorIndexOfMessageCustomExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCustomExtension");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasMore = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMore");
          final int _cursorIndexOfCachedPage = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPage");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreateUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createUserId");
          final int _cursorIndexOfServiceMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceMsgType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final ChatMessage _result;
          // moveToFirst is false on an empty result, which leads to the null return. Because of
          // LIMIT 1, at most one row is ever read.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpConversationId;
            if (_cursor.isNull(_cursorIndexOfConversationId)) {
              _tmpConversationId = null;
            } else {
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            }
            final MessageType _tmpType;
            final String _tmp;
            // type is read without an isNull check. A NULL or an unrecognised name makes
            // __MessageType_stringToEnum throw, so no message is built without a type.
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __MessageType_stringToEnum(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpContentExt;
            if (_cursor.isNull(_cursorIndexOfContentExt)) {
              _tmpContentExt = null;
            } else {
              _tmpContentExt = _cursor.getString(_cursorIndexOfContentExt);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final MessageManager _tmpMessageManager;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageManager)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageManager);
            }
            // toMessageManager is called even when the column is NULL, so the converter decides
            // what a missing value becomes.
            _tmpMessageManager = converter.toMessageManager(_tmp_1);
            final String _tmpMessageCustomExtension;
            if (_cursor.isNull(_cursorIndexOfMessageCustomExtension)) {
              _tmpMessageCustomExtension = null;
            } else {
              _tmpMessageCustomExtension = _cursor.getString(_cursorIndexOfMessageCustomExtension);
            }
            final MessageStatus _tmpStatus;
            final String _tmp_2;
            // status is read like type, with no null check. A stored name outside the seven known
            // ones makes the whole read throw.
            _tmp_2 = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __MessageStatus_stringToEnum(_tmp_2);
            final boolean _tmpHasMore;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasMore);
            // Any non-zero stored number counts as true, matching the 1 or 0 that the insert
            // writes.
            _tmpHasMore = _tmp_3 != 0;
            final int _tmpCachedPage;
            _tmpCachedPage = _cursor.getInt(_cursorIndexOfCachedPage);
            final String _tmpMsgId;
            if (_cursor.isNull(_cursorIndexOfMsgId)) {
              _tmpMsgId = null;
            } else {
              _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCreateUserId;
            if (_cursor.isNull(_cursorIndexOfCreateUserId)) {
              _tmpCreateUserId = null;
            } else {
              _tmpCreateUserId = _cursor.getString(_cursorIndexOfCreateUserId);
            }
            final String _tmpServiceMsgType;
            if (_cursor.isNull(_cursorIndexOfServiceMsgType)) {
              _tmpServiceMsgType = null;
            } else {
              _tmpServiceMsgType = _cursor.getString(_cursorIndexOfServiceMsgType);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            // The constructor arguments follow the table's column order. They are passed by
            // position, so reordering the ChatMessage constructor would swap fields wherever two
            // neighbouring parameters share a type.
            _result = new ChatMessage(_tmpId,_tmpConversationId,_tmpType,_tmpContent,_tmpContentExt,_tmpTimestamp,_tmpMessageManager,_tmpMessageCustomExtension,_tmpStatus,_tmpHasMore,_tmpCachedPage,_tmpMsgId,_tmpRole,_tmpCreateUserId,_tmpServiceMsgType,_tmpSource);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both steps run even when
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Same lookup as getMessageById but keyed on the nullable msgId column. A null msgId binds NULL
   * and matches no row, not even rows whose msgId is NULL. If several rows in the conversation
   * share a msgId, LIMIT 1 with no ORDER BY returns any one of them.
   */
  @Override
  public Object getMessageByMsgId(final String conversationId, final String msgId,
      final Continuation<? super ChatMessage> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM chat_messages \n"
            + "        WHERE conversationId = ? \n"
            + "        AND msgId = ?\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChatMessage>() {
      @Override
      @Nullable
      public ChatMessage call() throws Exception {
        // Reads through the same cursor path as getMessageById, only with the msgId filter.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentExt = CursorUtil.getColumnIndexOrThrow(_cursor, "contentExt");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessageManager = CursorUtil.getColumnIndexOrThrow(_cursor, "messageManager");
          final int _cursorIndexOfMessageCustomExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCustomExtension");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasMore = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMore");
          final int _cursorIndexOfCachedPage = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPage");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreateUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createUserId");
          final int _cursorIndexOfServiceMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceMsgType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final ChatMessage _result;
          // Maps the single row field by field in the same order and with the same null rules as
          // getMessageById.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpConversationId;
            if (_cursor.isNull(_cursorIndexOfConversationId)) {
              _tmpConversationId = null;
            } else {
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            }
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __MessageType_stringToEnum(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpContentExt;
            if (_cursor.isNull(_cursorIndexOfContentExt)) {
              _tmpContentExt = null;
            } else {
              _tmpContentExt = _cursor.getString(_cursorIndexOfContentExt);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final MessageManager _tmpMessageManager;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageManager)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageManager);
            }
            _tmpMessageManager = converter.toMessageManager(_tmp_1);
            final String _tmpMessageCustomExtension;
            if (_cursor.isNull(_cursorIndexOfMessageCustomExtension)) {
              _tmpMessageCustomExtension = null;
            } else {
              _tmpMessageCustomExtension = _cursor.getString(_cursorIndexOfMessageCustomExtension);
            }
            final MessageStatus _tmpStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __MessageStatus_stringToEnum(_tmp_2);
            final boolean _tmpHasMore;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasMore);
            _tmpHasMore = _tmp_3 != 0;
            final int _tmpCachedPage;
            _tmpCachedPage = _cursor.getInt(_cursorIndexOfCachedPage);
            final String _tmpMsgId;
            if (_cursor.isNull(_cursorIndexOfMsgId)) {
              _tmpMsgId = null;
            } else {
              _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCreateUserId;
            if (_cursor.isNull(_cursorIndexOfCreateUserId)) {
              _tmpCreateUserId = null;
            } else {
              _tmpCreateUserId = _cursor.getString(_cursorIndexOfCreateUserId);
            }
            final String _tmpServiceMsgType;
            if (_cursor.isNull(_cursorIndexOfServiceMsgType)) {
              _tmpServiceMsgType = null;
            } else {
              _tmpServiceMsgType = _cursor.getString(_cursorIndexOfServiceMsgType);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            _result = new ChatMessage(_tmpId,_tmpConversationId,_tmpType,_tmpContent,_tmpContentExt,_tmpTimestamp,_tmpMessageManager,_tmpMessageCustomExtension,_tmpStatus,_tmpHasMore,_tmpCachedPage,_tmpMsgId,_tmpRole,_tmpCreateUserId,_tmpServiceMsgType,_tmpSource);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow instead of suspending. createFlow runs the callable when the Flow is collected
   * and again after each write to chat_messages, emitting the whole conversation ordered by
   * ascending timestamp. A write that touches only another conversation still triggers a re-query.
   */
  @Override
  public Flow<List<ChatMessage>> observeMessages(final String conversationId) {
    final String _sql = "SELECT * FROM chat_messages WHERE conversationId = ? ORDER BY timestamp ASC";
    // The query is bound once here and reused for every re-run, which is why it is released in
    // finalize rather than after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    // The table-name array lists what Room watches for changes. Only chat_messages is listed,
    // because this query reads no other table.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages"}, new Callable<List<ChatMessage>>() {
      @Override
      @NonNull
      public List<ChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentExt = CursorUtil.getColumnIndexOrThrow(_cursor, "contentExt");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessageManager = CursorUtil.getColumnIndexOrThrow(_cursor, "messageManager");
          final int _cursorIndexOfMessageCustomExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCustomExtension");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasMore = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMore");
          final int _cursorIndexOfCachedPage = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPage");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreateUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createUserId");
          final int _cursorIndexOfServiceMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceMsgType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // getCount sizes the list before the loop. An empty conversation yields an empty list,
          // never null.
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          // moveToNext walks the rows in the order set by ORDER BY; the list keeps that order.
          while (_cursor.moveToNext()) {
            final ChatMessage _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpConversationId;
            if (_cursor.isNull(_cursorIndexOfConversationId)) {
              _tmpConversationId = null;
            } else {
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            }
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __MessageType_stringToEnum(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpContentExt;
            if (_cursor.isNull(_cursorIndexOfContentExt)) {
              _tmpContentExt = null;
            } else {
              _tmpContentExt = _cursor.getString(_cursorIndexOfContentExt);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final MessageManager _tmpMessageManager;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageManager)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageManager);
            }
            _tmpMessageManager = converter.toMessageManager(_tmp_1);
            final String _tmpMessageCustomExtension;
            if (_cursor.isNull(_cursorIndexOfMessageCustomExtension)) {
              _tmpMessageCustomExtension = null;
            } else {
              _tmpMessageCustomExtension = _cursor.getString(_cursorIndexOfMessageCustomExtension);
            }
            final MessageStatus _tmpStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __MessageStatus_stringToEnum(_tmp_2);
            final boolean _tmpHasMore;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasMore);
            _tmpHasMore = _tmp_3 != 0;
            final int _tmpCachedPage;
            _tmpCachedPage = _cursor.getInt(_cursorIndexOfCachedPage);
            final String _tmpMsgId;
            if (_cursor.isNull(_cursorIndexOfMsgId)) {
              _tmpMsgId = null;
            } else {
              _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCreateUserId;
            if (_cursor.isNull(_cursorIndexOfCreateUserId)) {
              _tmpCreateUserId = null;
            } else {
              _tmpCreateUserId = _cursor.getString(_cursorIndexOfCreateUserId);
            }
            final String _tmpServiceMsgType;
            if (_cursor.isNull(_cursorIndexOfServiceMsgType)) {
              _tmpServiceMsgType = null;
            } else {
              _tmpServiceMsgType = _cursor.getString(_cursorIndexOfServiceMsgType);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            _item = new ChatMessage(_tmpId,_tmpConversationId,_tmpType,_tmpContent,_tmpContentExt,_tmpTimestamp,_tmpMessageManager,_tmpMessageCustomExtension,_tmpStatus,_tmpHasMore,_tmpCachedPage,_tmpMsgId,_tmpRole,_tmpCreateUserId,_tmpServiceMsgType,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The bound query has to survive until the
          // next emission.
          _cursor.close();
        }
      }

      // Runs when the callable is garbage collected. That is the only point where the shared query
      // goes back to the pool.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Pages backwards. It returns rows strictly older than beforeTimestamp, newest first, at most
   * limit of them. With timestamps 100 to 500 in steps of 100, beforeTimestamp 400 and limit 2, it
   * emits 300 then 200. A row stamped exactly 400 would not be included.
   */
  @Override
  public Flow<List<ChatMessage>> getMessagesBeforeTimestamp(final String conversationId,
      final long beforeTimestamp, final int limit) {
    final String _sql = "\n"
            + "        SELECT * FROM chat_messages \n"
            + "        WHERE conversationId = ? \n"
            + "        AND timestamp < ?  \n"
            + "        ORDER BY timestamp DESC \n"
            + "        LIMIT ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    // Index 2 is the timestamp bound and index 3 is the LIMIT, following the order of the
    // placeholders in the SQL.
    _statement.bindLong(_argIndex, beforeTimestamp);
    _argIndex = 3;
    // limit is widened to long for binding. SQLite treats a negative LIMIT as no limit, so a
    // negative value returns every older row.
    _statement.bindLong(_argIndex, limit);
    // Like observeMessages, this Flow re-emits its window after any change to chat_messages. The
    // emitted rows can therefore shift when messages are inserted or deleted under the same
    // timestamp bound.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages"}, new Callable<List<ChatMessage>>() {
      @Override
      @NonNull
      public List<ChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentExt = CursorUtil.getColumnIndexOrThrow(_cursor, "contentExt");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessageManager = CursorUtil.getColumnIndexOrThrow(_cursor, "messageManager");
          final int _cursorIndexOfMessageCustomExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCustomExtension");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasMore = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMore");
          final int _cursorIndexOfCachedPage = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPage");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreateUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createUserId");
          final int _cursorIndexOfServiceMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceMsgType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatMessage _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpConversationId;
            if (_cursor.isNull(_cursorIndexOfConversationId)) {
              _tmpConversationId = null;
            } else {
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            }
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __MessageType_stringToEnum(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpContentExt;
            if (_cursor.isNull(_cursorIndexOfContentExt)) {
              _tmpContentExt = null;
            } else {
              _tmpContentExt = _cursor.getString(_cursorIndexOfContentExt);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final MessageManager _tmpMessageManager;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageManager)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageManager);
            }
            _tmpMessageManager = converter.toMessageManager(_tmp_1);
            final String _tmpMessageCustomExtension;
            if (_cursor.isNull(_cursorIndexOfMessageCustomExtension)) {
              _tmpMessageCustomExtension = null;
            } else {
              _tmpMessageCustomExtension = _cursor.getString(_cursorIndexOfMessageCustomExtension);
            }
            final MessageStatus _tmpStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __MessageStatus_stringToEnum(_tmp_2);
            final boolean _tmpHasMore;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasMore);
            _tmpHasMore = _tmp_3 != 0;
            final int _tmpCachedPage;
            _tmpCachedPage = _cursor.getInt(_cursorIndexOfCachedPage);
            final String _tmpMsgId;
            if (_cursor.isNull(_cursorIndexOfMsgId)) {
              _tmpMsgId = null;
            } else {
              _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCreateUserId;
            if (_cursor.isNull(_cursorIndexOfCreateUserId)) {
              _tmpCreateUserId = null;
            } else {
              _tmpCreateUserId = _cursor.getString(_cursorIndexOfCreateUserId);
            }
            final String _tmpServiceMsgType;
            if (_cursor.isNull(_cursorIndexOfServiceMsgType)) {
              _tmpServiceMsgType = null;
            } else {
              _tmpServiceMsgType = _cursor.getString(_cursorIndexOfServiceMsgType);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            _item = new ChatMessage(_tmpId,_tmpConversationId,_tmpType,_tmpContent,_tmpContentExt,_tmpTimestamp,_tmpMessageManager,_tmpMessageCustomExtension,_tmpStatus,_tmpHasMore,_tmpCachedPage,_tmpMsgId,_tmpRole,_tmpCreateUserId,_tmpServiceMsgType,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Orders ascending and skips offset rows before taking limit rows. Offset 20 with limit 10 gives
   * the 21st to 30th messages, and an offset past the end emits an empty list.
   */
  @Override
  public Flow<List<ChatMessage>> getMessagesPageByOffset(final String conversationId,
      final int offset, final int limit) {
    final String _sql = "\n"
            + "        SELECT * FROM chat_messages \n"
            + "        WHERE conversationId = ? \n"
            + "        ORDER BY timestamp ASC \n"
            + "        LIMIT ? OFFSET ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    // The method receives offset before limit, but the SQL reads LIMIT ? OFFSET ?, so limit goes
    // to index 2 and offset to index 3. Swapping these two binds would swap their meaning.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages"}, new Callable<List<ChatMessage>>() {
      @Override
      @NonNull
      public List<ChatMessage> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfContentExt = CursorUtil.getColumnIndexOrThrow(_cursor, "contentExt");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfMessageManager = CursorUtil.getColumnIndexOrThrow(_cursor, "messageManager");
          final int _cursorIndexOfMessageCustomExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "messageCustomExtension");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfHasMore = CursorUtil.getColumnIndexOrThrow(_cursor, "hasMore");
          final int _cursorIndexOfCachedPage = CursorUtil.getColumnIndexOrThrow(_cursor, "cachedPage");
          final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfCreateUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "createUserId");
          final int _cursorIndexOfServiceMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "serviceMsgType");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // Holds at most limit rows; an offset past the last message leaves it empty.
          final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatMessage _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpConversationId;
            if (_cursor.isNull(_cursorIndexOfConversationId)) {
              _tmpConversationId = null;
            } else {
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            }
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __MessageType_stringToEnum(_tmp);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            final String _tmpContentExt;
            if (_cursor.isNull(_cursorIndexOfContentExt)) {
              _tmpContentExt = null;
            } else {
              _tmpContentExt = _cursor.getString(_cursorIndexOfContentExt);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final MessageManager _tmpMessageManager;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMessageManager)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMessageManager);
            }
            _tmpMessageManager = converter.toMessageManager(_tmp_1);
            final String _tmpMessageCustomExtension;
            if (_cursor.isNull(_cursorIndexOfMessageCustomExtension)) {
              _tmpMessageCustomExtension = null;
            } else {
              _tmpMessageCustomExtension = _cursor.getString(_cursorIndexOfMessageCustomExtension);
            }
            final MessageStatus _tmpStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfStatus);
            _tmpStatus = __MessageStatus_stringToEnum(_tmp_2);
            final boolean _tmpHasMore;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfHasMore);
            _tmpHasMore = _tmp_3 != 0;
            final int _tmpCachedPage;
            _tmpCachedPage = _cursor.getInt(_cursorIndexOfCachedPage);
            final String _tmpMsgId;
            if (_cursor.isNull(_cursorIndexOfMsgId)) {
              _tmpMsgId = null;
            } else {
              _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
            }
            final String _tmpRole;
            if (_cursor.isNull(_cursorIndexOfRole)) {
              _tmpRole = null;
            } else {
              _tmpRole = _cursor.getString(_cursorIndexOfRole);
            }
            final String _tmpCreateUserId;
            if (_cursor.isNull(_cursorIndexOfCreateUserId)) {
              _tmpCreateUserId = null;
            } else {
              _tmpCreateUserId = _cursor.getString(_cursorIndexOfCreateUserId);
            }
            final String _tmpServiceMsgType;
            if (_cursor.isNull(_cursorIndexOfServiceMsgType)) {
              _tmpServiceMsgType = null;
            } else {
              _tmpServiceMsgType = _cursor.getString(_cursorIndexOfServiceMsgType);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            _item = new ChatMessage(_tmpId,_tmpConversationId,_tmpType,_tmpContent,_tmpContentExt,_tmpTimestamp,_tmpMessageManager,_tmpMessageCustomExtension,_tmpStatus,_tmpHasMore,_tmpCachedPage,_tmpMsgId,_tmpRole,_tmpCreateUserId,_tmpServiceMsgType,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * COUNT(*) always yields exactly one row holding a number. The result is therefore the count,
   * and 0 for an unknown or null conversationId.
   */
  @Override
  public Object countMessages(final String conversationId, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM chat_messages WHERE conversationId = ?";
    // Like the other single-result reads, the query is released in the callable's finally once the
    // count has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // moveToFirst succeeds here because COUNT(*) returns its one row even when no messages
          // match.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Writes each MessageType as its exact constant name, the same text __MessageType_stringToEnum
   * expects back. Renaming a constant changes what is stored, and rows that hold the old name then
   * fail to read. The default branch is reached only by a constant that this switch does not list.
   */
  public final String __MessageType_enumToString(@NonNull final MessageType _value) {
    switch (_value) {
      case TEXT: return "TEXT";
      case IMAGE: return "IMAGE";
      case AUDIO: return "AUDIO";
      case NOTICE: return "NOTICE";
      case INTRODUCTION: return "INTRODUCTION";
      case AUDIO_AND_TEXT: return "AUDIO_AND_TEXT";
      case TIPS: return "TIPS";
      case IMAGE_AND_TEXT: return "IMAGE_AND_TEXT";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Covers the seven MessageStatus constants used by the insert, the update and
   * updateMessageStatus. A constant added to the enum but not listed here makes any write carrying
   * it throw IllegalArgumentException.
   */
  public final String __MessageStatus_enumToString(@NonNull final MessageStatus _value) {
    switch (_value) {
      case PENDING: return "PENDING";
      case SENT: return "SENT";
      case FAILED: return "FAILED";
      case RETRYING: return "RETRYING";
      case DELIVERED: return "DELIVERED";
      case READ: return "READ";
      case STREAMING: return "STREAMING";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Reverses __MessageType_enumToString. Matching is case-sensitive, so a stored value of text in
   * lower case throws IllegalArgumentException, and that exception surfaces from whichever read
   * query met the row.
   */
  public final MessageType __MessageType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "TEXT": return MessageType.TEXT;
      case "IMAGE": return MessageType.IMAGE;
      case "AUDIO": return MessageType.AUDIO;
      case "NOTICE": return MessageType.NOTICE;
      case "INTRODUCTION": return MessageType.INTRODUCTION;
      case "AUDIO_AND_TEXT": return MessageType.AUDIO_AND_TEXT;
      case "TIPS": return MessageType.TIPS;
      case "IMAGE_AND_TEXT": return MessageType.IMAGE_AND_TEXT;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Reverses __MessageStatus_enumToString. An unrecognised stored status fails the entire read,
   * including any Flow emission whose result contains that row.
   */
  public final MessageStatus __MessageStatus_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "PENDING": return MessageStatus.PENDING;
      case "SENT": return MessageStatus.SENT;
      case "FAILED": return MessageStatus.FAILED;
      case "RETRYING": return MessageStatus.RETRYING;
      case "DELIVERED": return MessageStatus.DELIVERED;
      case "READ": return MessageStatus.READ;
      case "STREAMING": return MessageStatus.STREAMING;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Returns an empty list. The converter this class relies on is the instance created in its own
   * field.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
