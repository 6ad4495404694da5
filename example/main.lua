-- The example app's main.lua: requires both plugins and calls each of their functions.
local vibrator = require 'plugin.vibrator'
print('hasVibrator', vibrator.hasVibrator())
vibrator.vibrate(300)
vibrator.cancel()
vibrator.vibrate({0, 100, 50, 100}, 2)
print('newHaptic gives', select('#', vibrator.newHaptic()), 'values')

local config = require 'plugin.firebaseConfig'
config.init()
config.setDefaults({ welcome = 'Hello from the defaults', ratio = 0.5, enabled = false, players = '10' })
config.setDefaults({ first = 'Garden' }, 'levels')

local function show(what)
    print(what, config.getString('welcome'), config.getDouble('ratio'), config.getBoolean('enabled'),
          config.getLong('players'), config.getString('first', 'levels'))
end
show('defaults')
config.fetchData(function(event)
    print('event', event.name, 'isError', event.isError)
    show('fetched')
end)
