/*
 * The message and code of an error, both null until they are set.
 */
package app.ui;

public class ErrorDetails
{
	public String message = null;
	public String code = null;
}
