package plugin.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua <code>vibrator</code> library.
 * <p>
 * Allows the Lua interpreter to require and use this class by calling:
 * <pre><code>
 * local vibrator = require 'plugin.vibrator'
 * </code></pre>
 */
@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction
{
	// region Constructors
	/** Creates a new Lua interface to this plugin. */
	@SuppressWarnings("unused")
	public LuaLoader() {}
	// endregion


	// region Implemented JavaFunction Interface Methods
	/**
	 * Called when this library is first loaded in the Lua interpreter.
	 * <p>
	 * Registers this library's functions with the given Lua state.
	 * <p>
	 * This method will be called by the Lua interpreter.
	 * <p>
	 * This method exists because this class implements the <code>JavaFunction</code> interface.
	 * @param L Reference to the Lua state that the Lua modules interface will be added to.
	 * @return Returns the number of values that the Lua <code>require()</code> function will
	 *         have on its stack as a return value (always returns 1 indicating the Lua modules
	 *         interface).
	 */
	@SuppressWarnings({"unchecked", "SpellCheckingInspection"})
	@Override
	public int invoke(LuaState L)
	{
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new HasVibratorWrapper(),
				new VibrateWrapper(),
				new CancelWrapper(),
				new NewHapticWrapper()
		};

		// Register the vibrator module with the Lua Interpreter.
		String libName = L.toString( 1 );
		L.register( libName, luaFunctions );

		// Return the Lua interface to this library.
		// We return 1, indicating 1 value on the stack to be returned by the Lua require()
		// function. (All Lua modules return a single value.)
		return 1;
	}
	// endregion


	// region Private Methods
	private int newHaptic( LuaState L )
	{
		Log.d( "plugin.vibrator", "vibrator.newHaptic() is not supported on Android." );
		return 0;
	}

	private int cancel( LuaState L )
	{
		// With no activity, cancel, vibrate and hasVibrator do nothing. hasVibrator then returns
		// no value, which Lua sees as nil.
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if ( coronaActivity != null)
		{
			Vibrator vibrator = ((Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
			vibrator.cancel();
		}
		return 0;
	}

	private int vibrate( LuaState L )
	{
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if ( coronaActivity != null)
		{
			Vibrator vibrator = ((Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));

			if ( L.isNumber( 1 ) ) // vibrator.vibrate( milliseconds )
			{
				// The duration is in milliseconds. API 26 and later need a VibrationEffect instead
				// of the raw duration. A VibrationEffect can't be made for zero or less, so there
				// such a duration does nothing, as it does on older versions.
				long milliseconds = L.checkInteger( 1 );
				if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
				{
					vibrator.vibrate( milliseconds );
				}
				// 8.0 changes vibrate API
				else if ( milliseconds > 0 )
				{
					VibrationEffect vibe = VibrationEffect.createOneShot( milliseconds, VibrationEffect.DEFAULT_AMPLITUDE );
					vibrator.vibrate( vibe );
				}
			}
			else if( L.isTable( 1 ) ) // vibrator.vibrate( pattern, repeat )
			{
				// The Lua table is converted to long[]. An empty or odd-length pattern is ignored
				// without any error.
				long[] pattern = L.checkJavaObject( 1, long[].class );
				if( pattern.length > 0 && pattern.length % 2 == 0 ) // discard invalid patterns
				{
					// -1 means the pattern plays once. This default applies when argument 2 is not
					// a number.
					int repeat = -1;
					if( L.isNumber( 2 ) )
					{
						// Clamp repeat to the valid range of the pattern
						repeat = L.checkInteger( 2 );
						if( repeat < 0 )
						{
							repeat = 0;
						}
						if (repeat > 0)
						{
							// Repeat count is one-based
							repeat = repeat - 1;
						}
						// Lua's repeat is one-based, so 0 and 1 both map to index 0. The index is
						// capped at length - 2. Example: a 6-entry pattern with repeat 5 gives
						// index 4, and repeat 9 gives index 8, which is clamped to 4.
						if( repeat > pattern.length - 2 )
						{
							repeat = pattern.length - 2;
						}
					}

					if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
					{
						vibrator.vibrate( pattern, repeat );
					}
					// 8.0 changes vibrate API
					else
					{
						vibrator.vibrate( VibrationEffect.createWaveform( pattern, repeat ) );
					}
				}
			}
		}
		return 0;
	}

	private int hasVibrator( LuaState L )
	{
		CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if ( coronaActivity == null)
		{
			return 0;
		}
		Vibrator vibrator = ((Vibrator) CoronaEnvironment.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));
		L.pushBoolean( vibrator.hasVibrator() );
		return 1;
	}
	// endregion


	// region NamedJavaFunction Wrapper Classes
	private class NewHapticWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "newHaptic";
		}

		@Override
		public int invoke(LuaState L)
		{
			return newHaptic( L );
		}
	}


	private class CancelWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "cancel";
		}

		@Override
		public int invoke(LuaState L)
		{
			return cancel( L );
		}
	}


	private class VibrateWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "vibrate";
		}

		@Override
		public int invoke(LuaState L)
		{
			return vibrate( L );
		}
	}


	private class HasVibratorWrapper implements NamedJavaFunction
	{
		@Override
		public String getName()
		{
			return "hasVibrator";
		}

		@Override
		public int invoke(LuaState L)
		{
			return hasVibrator( L );
		}
	}
	// endregion
}
