/*
 * Runs text recognition through a model manager and logs each attempt. i() passes the image to
 * modelManager.a under the instance lock and times the call with elapsedRealtime. It then calls
 * logMetrics with NO_ERROR, or with a status taken from the thrown MlKitException, before
 * returning or rethrowing. logMetrics feeds a detailed event to eventLogger, queues an aggregated
 * event on an executor, and records timings in metricsLogger. b() and d() also hold the lock while
 * calling modelManager.
 */
package vision.text.recognition.logging;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import c.f.a.b.f.f.e9;
import c.f.a.b.f.f.fc;
import c.f.a.b.f.f.k2;
import c.f.a.b.f.f.l2;
import c.f.a.b.f.f.n2;
import c.f.a.b.f.f.nc;
import c.f.a.b.f.f.p8;
import c.f.a.b.f.f.pc;
import c.f.a.b.f.f.rc;
import c.f.a.b.f.f.s8;
import c.f.a.b.f.f.tc;
import c.f.a.b.f.f.uc;
import c.f.a.b.f.f.va;
import c.f.a.b.f.f.w8;
import c.f.a.b.f.f.xa;
import c.f.a.b.f.f.ya;
import c.f.d.a.c.f_2;
import c.f.d.a.c.g_2;
import c.f.d.a.c.n;
import c.f.d.b.a.a_2;
import c.f.d.b.a.b.c_2;
import vision.text.recognition.logging.d_2;
import vision.text.recognition.logging.e_2;
import vision.text.recognition.logging.m;
import vision.text.recognition.logging.q;
import vision.text.recognition.RecognizedText;
import vision.text.recognition.RecognizerOptions;

import com.google.android.gms.internal.mlkit_vision_text_common.zzkf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzkr;
import com.google.android.gms.internal.mlkit_vision_text_common.zzks;
import com.google.android.gms.internal.mlkit_vision_text_common.zzkt;
import com.google.mlkit.common.MlKitException;

import java.util.concurrent.Executor;

public class TextRecognizerImpl extends f_2<RecognizedText, a_2> {
  /**
   * Static, so every instance shares it: true until a recognition succeeds, and set back to true
   * by d().
   */
  @VisibleForTesting
  public static boolean sFirstRun = true;
  public static final c_2 sConfig = c_2.b();
  public static final n sDefaultFactory = new n();
  public final rc eventLogger;
  @NonNull
  public final RecognizerOptions options;
  @GuardedBy("this")
  @NonNull
  public final m modelManager;
  public final tc metricsLogger;

  public TextRecognizerImpl(@NonNull rc eventLogger, @NonNull m modelManager, @NonNull RecognizerOptions options) {
    super(sDefaultFactory);
    this.eventLogger = eventLogger;
    this.modelManager = modelManager;
    this.metricsLogger = tc.a(c.f.d.a.c.i.c().b());
    this.options = options;
  }

  public static m createModelManager(Context context, RecognizerOptions options, rc eventLogger) {
    // Chooses e_2 only when c.f.a.b.c.c_2.f().a(context) is below 204700000 and the options are
    // not dynamite. Every other case gets d_2, which also receives the options and the event
    // logger.
    return c.f.a.b.c.c_2.f().a(context) < 204700000 && !options.isDynamite() ? new e_2(context) : new d_2(context, options, eventLogger);
  }

  @Override
  @WorkerThread
  public final synchronized void b() throws MlKitException {
    this.modelManager.zzb();
  }

  @Override
  @WorkerThread
  public final synchronized void d() {
    // Resetting the static flag makes the next successful recognition by any instance log as a
    // first run.
    sFirstRun = true;
    this.modelManager.c();
  }

  /**
   * Builds an event of the same THICK/THIN type as logMetrics, carrying a k2 with rotation, model
   * info and size instead of timing data.
   */
  public final fc buildLogEvent(n2 modelInfo, int rotation, p8 size) {
    e9 e9Var = new e9();
    e9Var.e(options.isDynamite() ? zzkr.TYPE_THICK : zzkr.TYPE_THIN);
    k2 k2Var = new k2();
    k2Var.a(rotation);
    k2Var.c(modelInfo);
    k2Var.b(size);
    e9Var.d(k2Var.e());
    return uc.d(e9Var);
  }

  @Override
  @NonNull
  @WorkerThread
  public final synchronized RecognizedText i(@NonNull a_2 image) throws MlKitException {
    long startTimestampMs = SystemClock.elapsedRealtime();
    try {
      RecognizedText text = modelManager.a(image);
      logMetrics(zzks.NO_ERROR, startTimestampMs, image);
      // Cleared only after logMetrics, so the aggregated record for the first success still
      // reports true; a failure leaves the flag set.
      sFirstRun = false;
      return text;
    } catch (MlKitException e) {
      // Error code 14 is reported as MODEL_NOT_DOWNLOADED and any other code as UNKNOWN_ERROR; the
      // exception is rethrown unchanged.
      logMetrics(e.getErrorCode() == 14 ? zzks.MODEL_NOT_DOWNLOADED : zzks.UNKNOWN_ERROR, startTimestampMs, image);
      throw e;
    }
  }

  @WorkerThread
  public final void logMetrics(zzks events, long startTimestampMs, a_2 image) {
    // Despite its name, this holds the elapsed duration in milliseconds, which the aggregated
    // event and metricsLogger both use.
    long endTimestampMs = SystemClock.elapsedRealtime() - startTimestampMs;
    // The detailed event is assembled inside this lambda, which captures the duration, status and
    // image; sFirstRun, being a static field, is read when the lambda runs rather than when it is
    // created.
    pc eventSupplier = () -> {
      va vaVar = new va();

      w8 w8Var = new w8();
      w8Var.c(endTimestampMs);
      w8Var.d(events);
      w8Var.e(sFirstRun);
      w8Var.a(true);
      w8Var.b(true);
      vaVar.d(w8Var.f());

      c_2 c_2Var = sConfig;
      int imageFormat = c_2Var.c(image);
      int byteSize = c_2Var.d(image);
      s8 s8Var = new s8();

      zzkf format;
      // Format codes other than the five listed fall to UNKNOWN_FORMAT; -1 maps to BITMAP.
      switch (imageFormat) {
        case -1:
          format = zzkf.BITMAP;
          break;
        case 16:
          format = zzkf.NV16;
          break;
        case 17:
          format = zzkf.NV21;
          break;
        case 35:
          format = zzkf.YUV_420_888;
          break;
        case 842094169:
          format = zzkf.YV12;
          break;
        default:
          format = zzkf.UNKNOWN_FORMAT;
      }

      s8Var.a(format);
      s8Var.b(byteSize);
      vaVar.c(s8Var.d());

      ya yaVar = new ya();
      yaVar.a(c.f.d.b.b.f.a_2.a( options.getFeatureVersion() ));
      vaVar.e(yaVar.c());

      xa f0 = vaVar.f();
      e9 e9Var = new e9();
      e9Var.e(options.isDynamite() ? zzkr.TYPE_THICK : zzkr.TYPE_THIN);
      e9Var.h(f0);

      return uc.d(e9Var);
    };

    eventLogger.f(eventSupplier, zzkt.ON_DEVICE_TEXT_DETECT);

    l2 l2Var = new l2();
    l2Var.a(events);
    l2Var.b(Boolean.valueOf(sFirstRun));

    ya yaVar = new ya();
    yaVar.a(c.f.d.b.b.f.a_2.a( options.getFeatureVersion() ));
    l2Var.c(yaVar.c());
    n2 modelInfo = l2Var.d();

    q listener = new q(this);
    rc logger = this.eventLogger;
    zzkt type = zzkt.AGGREGATED_ON_DEVICE_TEXT_DETECTION;
    Executor executor = g_2.d();

    // The aggregated event runs on the executor from g_2.d(), with a q bound to this instance as
    // its listener.
    executor.execute(new nc(logger, type, modelInfo, endTimestampMs, listener, null));

    long currentTimeMillis = System.currentTimeMillis();
    // currentTimeMillis minus the duration estimates the wall-clock start: a 120 ms call ending at
    // 1,000,000 gives 999,880.
    metricsLogger.c(options.getVersionCode(), events.zza(), currentTimeMillis - endTimestampMs, currentTimeMillis);

  }
}
