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
		Object local = null;
		switch(kind) {
		case 0:
			ContactRequest c = (ContactRequest) source ;
			local = new ContactResult(c.value);
			break;
		default:
			app.tasks.ValueSource n = (app.tasks.ValueSource) source ;
			local = new ValueSourceResult(n.value);
			break;
		}
		return local;
	}

}
