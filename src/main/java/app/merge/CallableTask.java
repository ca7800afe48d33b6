/*
 * Turns its source into a result when called. Kind 0 expects a ContactRequest and returns a
 * ContactResult, and any other kind expects an app.tasks.ValueSource. A source of the wrong type
 * throws ClassCastException.
 */
package app.merge;

import java.util.concurrent.Callable;

public final class CallableTask implements Callable {
	 public final int kind;
     public final Object source;

	public CallableTask(Object source, int kind){
		this.kind = kind;
		this.source = source;
	}

	@Override
	public Object call() {
		Object result = null;
		switch(kind) {
		case 0:
			ContactRequest request = (ContactRequest) source ;
			result = new ContactResult(request.value);
			break;
		default:
			app.tasks.ValueSource valueSource = (app.tasks.ValueSource) source ;
			result = new ValueSourceResult(valueSource.value);
			break;
		}
		return result;
	}

}
