package JaldeLor;

/**
 * An ExecuteResult that carries a status code only.
 */
class ResultStatus implements ExecuteResult {
	private int status;

	public ResultStatus(int status) {
		this.status = status;
	}

	@Override
	public int getStatus() {
		return status;
	}
}
