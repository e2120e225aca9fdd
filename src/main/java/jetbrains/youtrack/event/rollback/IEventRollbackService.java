/*
 * Declares one lookup that takes a non-null issue entity and returns a sequence of event entities.
 */
package jetbrains.youtrack.event.rollback;

import jetbrains.exodus.entitystore.Entity;

import org.jetbrains.annotations.NotNull;

public interface IEventRollbackService {

  Iterable<Entity> findCorruptedPersistentEvents(@NotNull Entity pIssue);
}
