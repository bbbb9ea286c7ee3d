<!DOCTYPE html>
<!-- The metrics viewer in the frame of the metrics screen (MetricsView): the stub events the metric
     server has stored (its /domains/ and /predefined-queries/ answers), for one domain or all, over
     the last week or year. Parameters: locale (the format of the times) and metricsServer (the metric
     server's URL; without it the metric application of this server). Plain HTML and script, served
     as it is by the default servlet (web.xml). -->
<html>
<head>
<meta charset="UTF-8">
<title>Metrics</title>
<style>
body { font-family: sans-serif; font-size: 13px; }
table { border-collapse: collapse; margin-top: 8px; }
th, td { border: 1px solid #ccc; padding: 2px 8px; text-align: right; }
th:first-child, td:first-child { text-align: left; }
#message { color: #a00; margin-top: 8px; }
</style>
</head>
<body>
<label>Domain <select id="domain"><option value="">All domains</option></select></label>
<label>Period <select id="period"><option value="1-week">Last week</option><option value="1-year">Last year</option></select></label>
<div id="message"></div>
<table id="series"></table>
<script>
var params = new URLSearchParams(location.search);
var server = (params.get('metricsServer') || '/metric').replace(/\/$/, '') + '/';
var locale = params.get('locale');
locale = !locale || locale === 'default' ? undefined : locale.replace('_', '-');
var columns = {'rtvs.stub.evt_in': 'Events received', 'rtvs.stub.evt_match': 'Events matched',
    'rtvs.stub.evt_passthrough': 'Events passed through'};
var names = Object.keys(columns);

function get(path) {
  return fetch(server + path).then(function (response) {
    return response.ok ? response.json() : response.text().then(function (text) {
      throw new Error(text || response.statusText);
    });
  });
}

function message(text) {
  document.getElementById('message').textContent = text;
}

function fail(e) {
  message('The metric server could not be queried: ' + e.message);
}

function addRow(table, cell, first, values) {
  var row = table.insertRow();
  [first].concat(values).forEach(function (value) {
    var c = document.createElement(cell);
    c.textContent = value;
    row.appendChild(c);
  });
}

// One row per sampled time with a value, one column per metric, and the totals.
function show() {
  var domain = document.getElementById('domain').value;
  get('predefined-queries/' + document.getElementById('period').value
      + (domain ? '?domain=' + encodeURIComponent(domain) : '')).then(function (data) {
    var rows = {}, totals = {};
    data.queries.forEach(function (query) {
      query.results.forEach(function (result) {
        result.values.forEach(function (point) {
          if (point[1] != null) {
            var row = rows[point[0]] = rows[point[0]] || {};
            row[result.name] = (row[result.name] || 0) + point[1];
            totals[result.name] = (totals[result.name] || 0) + point[1];
          }
        });
      });
    });
    var table = document.getElementById('series');
    table.innerHTML = '';
    addRow(table, 'th', 'Time', names.map(function (n) { return columns[n]; }));
    Object.keys(rows).sort(function (a, b) { return a - b; }).forEach(function (time) {
      addRow(table, 'td', new Date(Number(time)).toLocaleString(locale),
          names.map(function (n) { return rows[time][n] || 0; }));
    });
    addRow(table, 'th', 'Total', names.map(function (n) { return totals[n] || 0; }));
    message('');
  }, fail);
}

document.getElementById('domain').onchange = show;
document.getElementById('period').onchange = show;
get('domains/').then(function (domains) {
  domains.forEach(function (domain) {
    document.getElementById('domain').add(new Option(domain, domain));
  });
  show();
}, fail);
</script>
</body>
</html>
