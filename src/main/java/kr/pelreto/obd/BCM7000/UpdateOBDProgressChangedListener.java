package kr.pelreto.obd.BCM7000;

/**
 * Progress of a firmware update. processValue = stage << 16 | code: stage 1 start, 2 progress
 * (code 35 with percent, 51 written), 4 error (21 mode, 22 file, 28 verify, 10 device), 5 end.
 */
public interface UpdateOBDProgressChangedListener {
	void UpdateOBDProgressChanged(long processValue, int percent);
}
