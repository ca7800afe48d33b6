package app.ui;

public class LoginRequest
{
	public String username = null;
	public String password = null;
}
