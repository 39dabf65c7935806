/*
 * Defines a runnable unit of work that also reports a value and a size.
 */
package app.dispatch;

public interface Request {
  void run();

  Object get();

  int getSize();
}
